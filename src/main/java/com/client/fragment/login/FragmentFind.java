/*
 * Lets a user who knows their account name reset a forgotten password. The name is entered through
 * an edit dialog opened from a one-row list. The find button then asks the server for the
 * account's email, logging in first when the client is not connected. When the email arrives, a
 * six-digit temporary password is mailed from a background thread, and its MD5 hash is then
 * written to the User row. Each stage reports back through listener callbacks and the handler,
 * which hides the progress and shows one toast per attempt.
 */
package com.client.fragment.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.client.fragment.BaseFragment;
import com.torvelin.bean.LoginResult;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.Login;
import com.torvelin.clientbll.LoginListener;
import com.torvelin.communicate.ConnectStatus;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.interfaces.UserLoginListener;
import com.torvelin.util.Config;
import com.torvelin.util.UtilMD5;
import com.torvelin.util.UtilRegular;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.mail.Mail;

/**
 * 找回密码
 */
public class FragmentFind extends BaseFragment implements ManageResponseListener, AdapterView.OnItemClickListener, UserLoginListener, LoginListener {
    /**
     * Taken from App in onCreateView; when it is null there, no listeners are registered.
     */
    private ClientBLLCore clientCore = null;
    private ListView listView;
    private String name;
    private String email;
    private String password;
    private int updateSessionID;
    /**
     * find() sets this to false and the first handler message sets it to true, so any later
     * message from the same attempt is dropped without a toast.
     */
    private boolean isOver;
    /**
     * Every outcome is posted here as a Message whose obj holds the text, so hideProgress and the
     * toast run on the handler's thread rather than on the mail thread or a callback thread.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isOver) {
                isOver = true;
                hideProgress();
                Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_listview_add, container, false);
        ((TextView) view.findViewById(R.id.txtTitle)).setText("找回密码");
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        TextView btnAdd = (TextView) view.findViewById(R.id.btnAdd);
        btnAdd.setText("找回");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                find();
            }
        });
        // Registering for both login and manage responses lets OnRspFindPassword and onRspUpdate
        // reach this fragment; onDestroy removes both registrations.
        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        if (clientCore != null) {
            clientCore.Manager.setUserLoginListener(this);
            clientCore.Manager.addManageResponseListener(this);
        }
        listView = (ListView) view.findViewById(R.id.listView);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches both listeners so the core stops calling back into a destroyed fragment.
        if (clientCore != null) {
            clientCore.Manager.setUserLoginListener(null);
            clientCore.Manager.removeManageResponseListener(this);
        }
    }

    /**
     * Builds a new adapter on each call with a single row, "账号", which shows the chosen name or
     * the hint text; calling it again after a name is accepted is what refreshes the row.
     */
    private void loadData() {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map;

        map = new HashMap<>(2);
        map.put("title", "账号");
        map.put("value", name == null ? "请输入账号" : name);
        list.add(map);

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
                list,
                R.layout.item_text_line_count,
                new String[]{"title", "value"},
                new int[]{R.id.txtName, R.id.txtCount});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
    }

    private String getMask(String password) {
        String result = "";
        for (int i = 0, length = password.length(); i < length; i++) {
            result += "*";
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // The dialog puts the typed text in the OK view's tag; a value rejected by
                // isRightfulName leaves name unchanged and shows a toast.
                editUser("账号", "", InputType.TYPE_CLASS_TEXT, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = (String) view.getTag();
                        if (!UtilRegular.isRightfulName(value)) {
                            Toast.makeText(getActivity(), "账号格式不正确", Toast.LENGTH_SHORT).show();
                        } else {
                            name = value;
                            loadData();
                        }
                    }
                });
                break;
            case 1:
                editUser("邮箱", "", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = (String) view.getTag();
                        if (!UtilRegular.isEmail(value)) {
                            Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                        } else {
                            email = value;
                            loadData();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Title, initial text and input type travel to DialogEditText in its arguments bundle, and the
     * listener runs when OK is pressed.
     */
    private void editUser(String title, String text, int type, View.OnClickListener listener) {
        DialogEditText dialog = new DialogEditText();
        Bundle bundle = new Bundle(3);
        bundle.putString(dialog.Title, title);
        bundle.putString(dialog.Text, text);
        bundle.putInt(dialog.InputType, type);
        dialog.setArguments(bundle);
        dialog.setOkClickListener(listener);
        dialog.show(getFragmentManager(), null);
    }

    //region 找回密码
    private void find() {
        // name stays null until a name has been accepted in the dialog, so nothing is sent before
        // that.
        if (name == null) {
            Toast.makeText(getActivity(), "请填写完整", Toast.LENGTH_SHORT).show();
        } else {
            // Reset before sending, so this attempt's first outcome can be shown even after an
            // earlier attempt finished.
            isOver = false;
            showProgress(10 * 1000);
            // When the client is connected, the request goes out at once; otherwise Login runs,
            // and onLoginSuccess or onLoginFailure sends the same request.
            if (clientCore.client != null && clientCore.client.getStatus() == ConnectStatus.Connected) {
                clientCore.Manager.ReqFindPassword(name);
            } else {
                Login login = new Login(getActivity(), App.AppType, clientCore, this);
                login.login();
            }
        }
    }
    //endregion

    @Override
    public void onReqDatabase() {
    }

    @Override
    public void onRspInsert(Object sender, long cmdSessionID, boolean isSucc, String describe) {

    }

    @Override
    public void onRspUpdate(Object sender, long cmdSessionID, boolean isSucc, String describe) {
        // Only the update sent by sendMail has this session ID, so responses to other updates on
        // the shared manager are ignored.
        if (cmdSessionID == updateSessionID) {
            if (!isSucc) {
                Message msg = new Message();
                msg.obj = "重置密码失败";
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.obj = "新密码已发送到邮箱\r\n" + email;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onRspDelete(Object sender, long cmdSessionID, boolean isSucc, String describe) {

    }

    @Override
    public void OnRspLoginHandle(LoginResult loginResult) {
    }

    @Override
    public void OnRspFindPassword(boolean isSucc, String describe, String data) {
        // On failure the server's describe text is shown; on success data is the account's email,
        // which becomes the mail recipient and appears in the success toast.
        if (!isSucc) {
            Message msg = new Message();
            msg.obj = describe;
            handler.sendMessage(msg);
        } else {
            email = data;
            sendMail();
        }
    }

    private void sendMail() {
        // Concatenates six SecureRandom digits from 0 to 9, so a result such as "042917" keeps its
        // leading zero and always has six characters.
        password = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            password += random.nextInt(10);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //发邮件
                // 发件账号与密码是设置（Config），默认值即原来的账号
                String account = Config.getString(getActivity(), "smtp_user", "service@mail.example");
                // The sender account, password, host and both ports come from Config, with
                // built-in defaults when a key is missing.
                Mail mail = new Mail(account, Config.getString(getActivity(), "smtp_password", "YOUR_MAIL_PASSWORD"));

                String[] toArr = {email};
                mail.setTo(toArr);
                mail.setFrom(account);
                mail.setSubject("智能家居密码重置");
                mail.setBody("尊敬的用户您好:\r\n" +
                        "感谢您使用智能家居系统，本邮件系您的账号密码找回邮件，\r\n" +
                        "如果您未使用相关产品，请忽略本邮件。\r\n\r\n" +
                        "您的帐户信息如下：\r\n" +
                        "用户名：" + name + "\r\n" +
                        "临时密码：" + password + "\r\n\r\n" +
                        "请您使用临时密码登录后，立刻修改密码。\r\n" +
                        "再次感谢您选择本产品。\r\n");
                mail.setHost(Config.getString(getActivity(), "smtp_host", "smtp.qiye.163.com"));
                mail.setPort(Config.getString(getActivity(), "smtp_port", "25"));
                mail.setSport(Config.getString(getActivity(), "smtp_sport", "994"));
                // On a send failure, a toast is posted and the thread returns before ReqUpdate, so
                // the stored password is left unchanged.
                try {
                    mail.send();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "发送邮件失败";
                    handler.sendMessage(msg);
                    return;
                }

                // The ID is stored before the request so onRspUpdate can match the response to
                // this update.
                updateSessionID = clientCore.getCommandID();
                String tableName = "User";
                String[] whereColumn = {"Name"};
                Object[] whereValue = {name};
                String[] columns = {"Password", "IsPwdReset"};
                // The server keeps the MD5 of the temporary password, and IsPwdReset is set to 1
                // for the row whose Name matches.
                Object[] values = {UtilMD5.getMd5String(password), 1};
                clientCore.Manager.ReqUpdate(updateSessionID, tableName, columns, values, whereColumn, whereValue);
            }
        }).start();
    }

    //login
    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        // Registering again before ReqFindPassword is what lets OnRspFindPassword reach this
        // fragment after the login.
        clientCore.Manager.setUserLoginListener(this);// Login 收到登录应答时清掉了监听
        clientCore.Manager.ReqFindPassword(name);
    }

    @Override
    public void onLoginFailure(int failureType, String error, boolean changed) {
        // A failed login still sends the request, just as the success path does.
        clientCore.Manager.setUserLoginListener(this);
        clientCore.Manager.ReqFindPassword(name);
    }
}
