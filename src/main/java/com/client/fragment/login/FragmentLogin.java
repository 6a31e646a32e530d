/*
 * Validates the name, password and phone typed on the login screen and saves them in Config. It
 * then passes them as a User to the Login object that onCreateView creates. Login outcomes come
 * back through the overridden loginOver and onLoginFailure. These post to the handler, which hides
 * the progress and, after loginOver, closes the activity. Register and find-password screens open
 * only while clientCore reports a LAN connection.
 */
package com.client.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.fragment.FragmentConnect;
import com.torvelin.bean.User;
import com.torvelin.client.R;
import com.torvelin.clientbll.Login;
import com.torvelin.util.Config;
import com.torvelin.util.UtilRegular;

/**
 * 登录界面
 */
public class FragmentLogin extends FragmentConnect implements View.OnClickListener {
    private TextView txtName, txtPassword, txtPhone;
    /**
     * Message 0, sent after a login failure, only hides the progress. Message 1, sent from
     * loginOver, also finishes the activity.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideProgress();
                    break;
                case 1:
                    hideProgress();
                    getActivity().finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Tapping the background hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
            }
        });
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtPassword = (TextView) view.findViewById(R.id.txtPassword);
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);

        View btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        View btnRegist = view.findViewById(R.id.btnRegist);
        btnRegist.setOnClickListener(this);
        View btnFind = view.findViewById(R.id.btnFind);
        btnFind.setOnClickListener(this);

        //login
        login = new Login(getActivity(), App.AppType, clientCore, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fields are refilled only after a name has been saved. Values are saved before the server
        // answers, so a rejected login still refills them on the next resume.
        if (Config.contains(getActivity(), "userName")) {
            txtName.setText(Config.getString(getActivity(), "userName", ""));
            txtPassword.setText(Config.getString(getActivity(), "userPassword", ""));
            txtPhone.setText(Config.getString(getActivity(), "userPhone", ""));
        }
    }

    /**
     * Nothing is loaded here; the fields are filled in onResume.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnRegist:
                // Registration needs the LAN gateway; without it, only a toast is shown and no
                // screen opens.
                if (clientCore.isLanConnected) {
                    ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentRegister.class, null);
                } else {
                    Toast.makeText(getActivity(), "未连接到网关，请在局域网下使用此功能", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnFind:
                // Password recovery has the same LAN requirement, because FragmentFind sends its
                // requests through the same client core.
                if (clientCore.isLanConnected) {
                    ActivityFrame.startActivityFromFragment(getActivity(), this, FragmentFind.class, null);
                } else {
                    Toast.makeText(getActivity(), "未连接到网关，请在局域网下使用此功能", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in the order name, password, phone; the first field that fails shows its own
     * toast, and nothing is saved or sent.
     */
    private void login() {
        String name = txtName.getText().toString();
        if (!UtilRegular.isRightfulName(name)) {
            Toast.makeText(getActivity(), "用户名格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            String password = txtPassword.getText().toString();
            if (!UtilRegular.isPassword(password)) {
                Toast.makeText(getActivity(), "密码格式不正确", Toast.LENGTH_SHORT).show();
            } else {
                String phone = txtPhone.getText().toString();
                if (!UtilRegular.isMobileNO(phone)) {
                    Toast.makeText(getActivity(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    showProgress();

                    //loginOver
                    login.loginOver();

                    User user = new User();
                    user.setName(name);
                    user.setPassword(password);
                    user.setPhone1(phone);
                    // Saved as soon as validation passes, before the login result is known.
                    Config.putString(getActivity(), "userName", name);
                    Config.putString(getActivity(), "userPassword", password);
                    Config.putString(getActivity(), "userPhone", phone);
                    login.login(user);
                }
            }
        }
    }

    //region LoginListener
    @Override
    protected void loginOver() {
        // After the base handling, message 1 hides the progress and closes the login activity.
        super.loginOver();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLoginFailure(int failureType, String error, boolean changed) {
        // On failure the progress is hidden but the screen stays open, so the user can correct the
        // fields and retry.
        super.onLoginFailure(failureType, error, changed);
        handler.sendEmptyMessage(0);
    }
    //endregion
}
