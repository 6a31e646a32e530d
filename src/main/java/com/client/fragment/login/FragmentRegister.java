/*
 * A registration screen that collects account name, password, password confirmation, phone and
 * email in a five-row list. Each row opens a text dialog whose OK callback validates the input
 * and, if it passes, stores it on the shared User (or in confirmPwd) and rebuilds the list. The
 * register button checks that every field is filled and that the two passwords match. It then
 * either sends the register request at once, when the client is connected, or starts a login whose
 * callbacks send it. The server's answer comes back through onRspRegiste and is posted to the
 * handler, which on success saves the credentials to Config and closes the activity.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.client.WeakHandler;
import com.client.activity.App;
import com.client.dialog.DialogEditText;
import com.client.fragment.BaseFragment;
import com.torvelin.bean.LoginResult;
import com.torvelin.bean.User;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.clientbll.Login;
import com.torvelin.clientbll.LoginListener;
import com.torvelin.communicate.ConnectStatus;
import com.torvelin.interfaces.RegisteListener;
import com.torvelin.util.Config;
import com.torvelin.util.UtilRegular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as listener for row taps, for the register reply and for login outcomes. It is set as the
 * manager's register listener in onCreateView and cleared again in onDestroy.
 */
public class FragmentRegister extends BaseFragment implements OnItemClickListener, RegisteListener,
		LoginListener {
	private ListView listView;
	private User user = null;
	/**
	 * Kept outside the User sent to the server. It stays null until a confirmation equal to the
	 * current password is accepted, and register() requires it to equal that password.
	 */
	private String confirmPwd;
	private ClientBLLCore clientCore = null;
	private int addSessionID;
	/**
	 * Value of msg.what for a register reply; it is the only case the handler acts on.
	 */
	private static final int MSG_ADD_RESULT = 0x0000;

	/**
	 * Turns the reply into UI work on the handler's thread: arg1 is 1 for success, anything else
	 * is failure, with obj holding the server text that is shown. The catch stops a late reply
	 * that arrives after the fragment detached, when getActivity() is null, from crashing the app.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// Runs before the switch, so the spinner shown by register() is dismissed on both
				// outcomes.
				hideProgress();
				switch (msg.what) {
				case MSG_ADD_RESULT:
					if (msg.arg1 == 1) {
						Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
						// Saves the values that were just registered under the fixed Config keys
						// that the account settings screen also uses.
						Config.putString(getActivity(), "userName", user.getName());
						Config.putString(getActivity(), "userPassword", user.getPassword());
						Config.putString(getActivity(), "userPhone", user.getPhone1());
						Config.putString(getActivity(), "userEmail", user.geteMail());
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}

	});

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_listview_add, container, false);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("注册用户");
		View btnBack = view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView btnAdd = (TextView) view.findViewById(R.id.btnAdd);
		btnAdd.setText("注册");
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				register();
			}
		});
		// The client core may be null; then no register listener is set and onDestroy skips
		// clearing it.
		App app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();
		if (clientCore != null) {
			clientCore.Manager.setRegisteListener(this);
		}
		// A fresh User with every field null, so loadData shows each row's prompt text until a
		// value is accepted.
		user = new User();
		listView = (ListView) view.findViewById(R.id.listView);
		loadData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (clientCore != null) {
			clientCore.Manager.setRegisteListener(null);
		}
	}

	/**
	 * Rebuilds the whole adapter from the current state after each accepted edit. Row order here
	 * must match the positions handled in onItemClick: 0 name, 1 password, 2 confirmation, 3
	 * phone, 4 email. A null field shows a prompt, and both password rows show masks.
	 */
	private void loadData() {
		List<Map<String, String>> listData = new ArrayList<>();
		Map<String, String> map = new HashMap<>(2);
		map.put("title", "账号");
		map.put("value", user.getName() == null ? "请输入账号" : user.getName());
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "密码");
		map.put("value", user.getPassword() == null ? "请输入密码" : getMask(user.getPassword()));
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "确认密码");
		map.put("value", confirmPwd == null ? "请输入确认密码" : getMask(confirmPwd));
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "手机号");
		map.put("value", user.getPhone1() == null ? "请输入手机号" : user.getPhone1());
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "邮箱");
		map.put("value", user.geteMail() == null ? "请输入邮箱" : user.geteMail());
		listData.add(map);

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_line_count,
				new String[] { "title", "value" }, new int[] { R.id.txtName, R.id.txtCount });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Returns one asterisk per character, e.g. "abc123" gives "******" and "" gives "". It must
	 * not be given null.
	 */
	private String getMask(String text) {
		String temp = "";
		for (int i = 0; i < text.length(); i++) {
			temp += "*";
		}
		return temp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			editUser("账号", "", InputType.TYPE_CLASS_TEXT, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isRightfulName(s)) {
						Toast.makeText(getActivity(), "账号格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						user.setName(s);
						loadData();
					}
				}
			});
			break;
		case 1:
			editUser("密码", "", InputType.TYPE_TEXT_VARIATION_PASSWORD, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isPassword(s)) {
						Toast.makeText(getActivity(), "密码格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						user.setPassword(s);
						loadData();
					}
				}
			});
			break;
		case 2:
			editUser("确认密码", "", InputType.TYPE_TEXT_VARIATION_PASSWORD, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isPassword(s)) {
						Toast.makeText(getActivity(), "密码格式不正确", Toast.LENGTH_SHORT).show();
					} else if (!s.equals(user.getPassword())) {
						Toast.makeText(getActivity(), "两次输入密码不相同", Toast.LENGTH_SHORT).show();
					} else {
						confirmPwd = s;
						loadData();
					}
				}
			});
			break;
		case 3:
			editUser("手机号", "", InputType.TYPE_CLASS_PHONE, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isMobileNO(s)) {
						Toast.makeText(getActivity(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						user.setPhone1(s);
						loadData();
					}
				}
			});
			break;
		case 4:
			editUser("邮箱", "", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isEmail(s)) {
						Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						user.seteMail(s);
						loadData();
					}
				}

			});
			break;
		}
	}

	/**
	 * Packs title, initial text and input type into the dialog's arguments under the dialog's own
	 * key constants, attaches the OK listener and shows the dialog with a null tag.
	 */
	private void editUser(String title, String text, int inputType, View.OnClickListener listener) {
		DialogEditText dialog = new DialogEditText();
		Bundle bundle = new Bundle(3);
		bundle.putString(dialog.Title, title);
		bundle.putString(dialog.Text, text);
		bundle.putInt(dialog.InputType, inputType);
		dialog.setArguments(bundle);
		dialog.setOkClickListener(listener);
		dialog.show(getFragmentManager(), null);
	}

	private void register() {
		// For example, with name, phone and email set and both password and confirmPwd equal to
		// "abc123", this passes. If confirmPwd is still null, equals() returns false and the "fill
		// in everything" toast appears.
		if (user.getName() != null && user.getPassword() != null && user.getPassword().equals(confirmPwd)
				&& user.getPhone1() != null && user.geteMail() != null) {
			showProgress();
			// Sends directly only when the socket reports Connected; any other status, or no
			// client, goes through a login first.
			if (clientCore.client != null
					&& clientCore.client.getStatus() == ConnectStatus.Connected) {
				clientCore.Manager.reqRegister(user);
			} else {
				// not connected: log in first, the login callbacks send the request
				Login login = new Login(getActivity(), App.AppType, clientCore, this);
				login.login();
			}
		} else {
			Toast.makeText(getActivity(), "请填写完整", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRspRegiste(boolean success, String returnString) {
		Message msg = new Message();
		msg.what = MSG_ADD_RESULT;
		msg.arg1 = success ? 1 : 0;
		msg.obj = returnString;
		handler.sendMessage(msg);
	}

	@Override
	public void onLoginSuccess(LoginResult loginResult) {
		// The request goes out once login completes; its answer still arrives through
		// onRspRegiste.
		clientCore.Manager.reqRegister(user);
	}

	@Override
	public void onLoginFailure(int errorCode, String errorInfo, boolean ifLoginedBefore) {
		// A failed login also sends the register request, so the outcome is reported by
		// onRspRegiste as well.
		clientCore.Manager.reqRegister(user);
	}

	@Override
	public void onReqDatabase() {

	}

}
