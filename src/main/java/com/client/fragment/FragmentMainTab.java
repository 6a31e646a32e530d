/*
 * Hosts the main screen's five bottom tabs and the login button. Each tab view carries its index
 * as a tag, which selects icons in normalImages and selectedImages and a class in fragmentArray,
 * so all four arrays must keep the same length and order. On creation it shows the first tab,
 * starts a thread that animates dots on the login button until login finishes, and starts an
 * automatic login. The login callbacks post messages to the handler, which either opens the login
 * screen or switches the button to logout and reloads the first tab.
 */
package com.client.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.WeakHandler;
import com.client.activity.ActivityFrame;
import com.client.activity.App;
import com.client.dialog.DialogConfirm;
import com.client.fragment.login.FragmentLogin;
import com.torvelin.bean.LoginResult;
import com.torvelin.client.R;
import com.torvelin.clientbll.Login;
import com.torvelin.util.Config;

/**
 * 主界面，底部标签
 */
public class FragmentMainTab extends FragmentConnect implements View.OnClickListener, View.OnFocusChangeListener {

    private final int[] normalImages = {
            R.mipmap.icon_home_1, R.mipmap.icon_device_1, R.mipmap.icon_sur_1, R.mipmap.icon_scene_1, R.mipmap.icon_set_1
    };
    private final int[] selectedImages = {
            R.mipmap.icon_home_2, R.mipmap.icon_device_2, R.mipmap.icon_sur_2, R.mipmap.icon_scene_2, R.mipmap.icon_set_2
    };

    private final Class[] fragmentArray = {
            FragmentTabHome.class, FragmentTabDevice.class, FragmentTabEnvironment.class, FragmentTabScene.class, FragmentTabSetting.class
    };

    private final int[] views = {
            R.id.btnHome, R.id.btnDevice, R.id.btnEnvironment, R.id.btnScene, R.id.btnSetting
    };

    private View lastView = null; //点击的上次的view
    private TextView btnLogin;
    protected View rootView;
    private int waitting;
    private boolean stopWait;
    private Thread threadWait;

    private FragmentControl mCurrentFragment;

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 follows a failed login, 1 a successful one, and 2 advances the waiting
            // dots.
            switch (msg.what) {
                case 0:
                    btnLogin.setText("登录");
                    showLoginUI();
                    break;
                case 1:
                    btnLogin.setText("注销");
                    loadData();
                    break;
                case 2:  //等待
                    // waitting cycles 1, 2, 3: at 3 it is set to 0 and the increment below makes
                    // it 1, so the button shows one, two, then three dots and repeats.
                    switch (waitting) {
                        case 1:
                            btnLogin.setText("•");
                            break;
                        case 2:
                            btnLogin.setText("••");
                            break;
                        case 3:
                            btnLogin.setText("•••");
                            waitting = 0;
                            break;
                    }
                    waitting++;
                    break;
            }
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);

        //Login
        btnLogin = (TextView) rootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the login state: "注销" means logged in, so a press
                // asks to log out, and any other text opens the login screen.
                if ("注销".equals(btnLogin.getText().toString())) {
                    DialogConfirm dialog = new DialogConfirm();
                    Bundle bundle = new Bundle(1);
                    bundle.putString("Title", "确定注销？");
                    dialog.setArguments(bundle);
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnLogin.setText("登录");

                            //注销
                            Config.remove(getActivity(), "userName");
                            Config.remove(getActivity(), "userPassword");
                            Config.remove(getActivity(), "userPhone");
                            Config.remove(getActivity(), "userEmail");
                            clientCore.stop();

                            showLoginUI();
                        }
                    });

                    dialog.show(getFragmentManager(), null);

                } else {
                    showLoginUI();
                }
            }
        });

        for (int i = 0; i < views.length; i++) {
            View view = rootView.findViewById(views[i]);
            // The tag is the index into the icon and fragment arrays, read back by onClick and
            // onFocusChange.
            view.setTag(i);
            view.setOnClickListener(this);
            view.setFocusable(true);
            view.setOnFocusChangeListener(this);
        }

        //加载数据
        loadData();

        //显示 登录中...
        showLoginWaitting();
        //核心 自动登录
        login = new Login(getActivity(), App.AppType, clientCore, this);
        // Results come back through onLoginSuccess or onLoginFailure below, which end the dot
        // animation and post message 1 or 0.
        login.login();
        return rootView;
    }

    @Override
    public void onResume() {
        // Login events reach this fragment only while it is resumed, because onPause clears the
        // listener.
        clientCore.setLoginListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        clientCore.setLoginListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying this fragment ends the process: the core is stopped, the waiting thread is
        // interrupted and, after a half-second pause, System.exit(0) terminates the app.
        clientCore.stop();

        waitting = 0;
        if (threadWait != null) threadWait.interrupt();

        SystemClock.sleep(500);
        System.exit(0);
    }

    private void showLoginWaitting() {
        waitting = 1;
        stopWait = false;
        threadWait = new Thread(new Runnable() {
            @Override
            public void run() {

                // The first dot appears one second after start, then the button updates every 600
                // ms until the core reports a login or a login callback sets stopWait.
                SystemClock.sleep(1000);

                while (!clientCore.isLogin && !stopWait) {
                    handler.sendEmptyMessage(2);
                    SystemClock.sleep(600);
                }
            }
        });
        threadWait.start();
    }

    @Override
    protected void loadData() {
        // Loading data selects the first tab, home, exactly as if its button had been clicked.
        View view = rootView.findViewById(views[0]);
        onClick(view);
    }

    @Override
    public void onClick(View v) {
        //Selected 状态
        if (lastView != null) {
            // The previous tab's icon is cleared and set back to its normal image before the new
            // tab is marked.
            int lastIndex = (int) lastView.getTag();
            ImageView img = ((ImageView) ((ViewGroup) lastView).getChildAt(0));
            img.setImageResource(0);
            img.setImageResource(normalImages[lastIndex]);
        }

        lastView = v;

        int index = (int) v.getTag();
        // Each tab button is a ViewGroup whose first child is its icon ImageView.
        ImageView img = ((ImageView) ((ViewGroup) v).getChildAt(0));
        img.setImageResource(selectedImages[index]);

        index = (int) v.getTag();

        Class fragmentClass = fragmentArray[index];
        showFragment(fragmentClass);
    }

    private void showFragment(Class fragmentClass) {
        try {
            // A new fragment instance is created on every tab click and replaces the content
            // without a back-stack entry, so Back does not step through tabs.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.tabContent, fragment).commit(); //不addToBackStack
            //显示
            if (fragment instanceof FragmentControl) {  //刷新当前的
                // Only FragmentControl tabs are remembered, so that onActivityResult can reload
                // them after a login.
                mCurrentFragment = (FragmentControl) fragment;
            } else {
                mCurrentFragment = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int index = (int) v.getTag();
        ImageView img = ((ImageView) ((ViewGroup) v).getChildAt(0));
        // Focus changes only swap the icon between selected and normal; the shown fragment does
        // not change.
        img.setImageResource(hasFocus ? selectedImages[index] : normalImages[index]);
    }

    @Override
    public void onLoginSuccess(LoginResult result) {
        super.onLoginSuccess(result);

        stopWait = true;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLoginFailure(int errorID, String result, boolean hostChanged) {
        super.onLoginFailure(errorID, result, hostChanged);

        stopWait = true;

        handler.sendEmptyMessage(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returning activity syncs the button with the
        // core's login state, and a logged-in return also reloads the current tab.
        if (clientCore.isLogin) {
            btnLogin.setText("注销");

            if (mCurrentFragment != null) mCurrentFragment.loadData();
        } else {
            btnLogin.setText("登录");
        }
    }

    //region 登录
    public void showLoginUI() {
        ActivityFrame.startActivityFromFragmentForResult(getActivity(), this, FragmentLogin.class, null, 0);
    }
    //endregion
}
