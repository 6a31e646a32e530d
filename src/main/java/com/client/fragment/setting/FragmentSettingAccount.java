/*
 * An account settings screen showing the logged-in user's name, masked password, confirmation,
 * phone and email in a five-row list. The user is loaded from the local user store by the name
 * saved in Config. Tapping a row opens a text dialog. A valid name, phone or email is set on the
 * user and sent at once as a one-column update of the User row matched by ID. A new password is
 * sent only after a matching confirmation, as the getPasswordMD5 value together with IsPwdReset
 * true. Each update gets a command ID from the client core, and only the reply with the latest ID
 * reaches the handler, which saves the changed field to Config, chosen by mStep, and refreshes the
 * list.
 */
package com.client.fragment.setting;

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
import com.torvelin.bean.User;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.ManageResponseListener;
import com.torvelin.managebll.UserBLL;
import com.torvelin.util.Config;
import com.torvelin.util.UtilRegular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSettingAccount extends BaseFragment implements
		ManageResponseListener, OnItemClickListener {
	private ListView listView;
	private User user = null;
	private String confirmPwd;
	private ClientBLLCore clientCore = null;
	/**
	 * Command ID of the most recent update. Replies carrying any other ID are ignored, so a newer
	 * edit sent before an older reply arrives makes that older reply be dropped.
	 */
	private int updateSessionID;
	private static final int MSG_UPDATE_RESULT = 0x0002;
	/**
	 * Position of the last tapped row, set before its dialog opens. The handler uses it to pick
	 * which Config key to write.
	 */
	private int mStep;

	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				hideProgress();
				boolean success = false;
				switch (msg.what) {
				case MSG_UPDATE_RESULT:
					// A boxed Boolean supplied by onRspUpdate.
					success = (Boolean) msg.obj;
					if (success) {
						switch (mStep) {
						case 0:
							Config.putString(getActivity(), "userName", user.getName());
							break;
						// Row 2 is the confirmation step that actually sends the password. There
						// is no case 1, because choosing a password alone sends no update.
						case 2:
							Config.putString(getActivity(), "userPassword", user.getPassword());
							break;
						case 3:
							Config.putString(getActivity(), "userPhone", user.getPhone1());
							break;
						case 4:
							Config.putString(getActivity(), "userEmail", user.geteMail());
							break;
						}
						// Redraws from the in-memory user, which already holds the new value.
						loadData();
					} else {
						Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_LONG).show();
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
		View view = inflater.inflate(R.layout.fragment_setting_listview, container, false);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("账号设置");
		View btnBack = view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		App app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();
		if (clientCore != null) {
			// Added here and removed in onDestroy, so the manager stops calling back once the
			// fragment is gone.
			clientCore.Manager.addManageResponseListener(this);
		}
		listView = (ListView) view.findViewById(R.id.listView);
		loadData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (clientCore != null) {
			clientCore.Manager.removeManageResponseListener(this);
		}
	}

	private void loadData() {
		// The user is read from the store only on the first call; later calls reuse the edited
		// in-memory object. If no stored user matches the saved name, the method returns before
		// any adapter is set and the list stays empty.
		if (user == null) {
			UserBLL bll = new UserBLL(getActivity());
			user = bll.get(Config.getString(getActivity(), "userName", ""));
			if (user == null) {
				return;
			}
			// Blanking both password values makes the password rows start empty and gives getMask
			// a non-null string.
			user.setPassword("");
			confirmPwd = "";
		}
		List<Map<String, String>> listData = new ArrayList<>();
		Map<String, String> map = new HashMap<>(2);
		map.put("title", "账号");
		map.put("value", user.getName());
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "密码");
		// A blank password masks to "", so the row shows nothing until a new one is chosen.
		map.put("value", getMask(user.getPassword()));
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "确认密码");
		map.put("value", getMask(confirmPwd));
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "手机号");
		map.put("value", user.getPhone1());
		listData.add(map);

		map = new HashMap<>(2);
		map.put("title", "邮箱");
		map.put("value", user.geteMail());
		listData.add(map);
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData,
				R.layout.item_text_line_count, new String[]{"title", "value"}, new int[]{
				R.id.txtName, R.id.txtCount});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * One asterisk per character, e.g. "secret" gives "******"; it relies on loadData never
	 * passing null.
	 */
	private String getMask(String text){
		String temp = "";
		for (int i=0; i<text.length(); i++){
			temp += "*";
		}
		return temp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Recorded before the dialog opens, so the handler can tell which field a later successful
		// reply belongs to.
		mStep = position;
		switch (position) {
		case 0:
			editUser("账号", user.getName(), InputType.TYPE_CLASS_TEXT, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isRightfulName(s)) {
						Toast.makeText(getActivity(), "账号格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						UserBLL bll = new UserBLL(getActivity());
						// The duplicate check runs against the local store before anything is sent
						// to the server.
						if (bll.existName(s)) {
							Toast.makeText(getActivity(), "用户名已存在", Toast.LENGTH_SHORT).show();
						} else {
							user.setName(s);
							showProgress();
							String tableName = "User";
							// Each request takes a fresh command ID, so onRspUpdate can tell this
							// reply from older ones.
							updateSessionID = clientCore.getCommandID();
							String[] colNames = new String[]{"Name"};
							Object[] colValues = new Object[]{user.getName()};
							String[] whereColNames = new String[]{"ID"};
							Object[] whereColValues = new Object[]{user.getId()};
							clientCore.Manager.ReqUpdate(updateSessionID, tableName, colNames,
									colValues, whereColNames, whereColValues);
						}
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
						user.setPassword(s); // 这里是原始密码
						// Clears any earlier confirmation so it cannot match the new password; the
						// confirmation row shows empty until it is entered again.
						confirmPwd = "";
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
						// Refreshing before sending makes the confirmation row show its mask while
						// the request is in flight.
						loadData();
						{
							showProgress();
							String tableName = "User";
							updateSessionID = clientCore.getCommandID();
							String[] colNames = new String[]{"Password", "IsPwdReset"};
							// The second value, true, is written to the IsPwdReset column together
							// with the password value.
							Object[] colValues = new Object[]{user.getPasswordMD5(), true};
							String[] whereColNames = new String[]{"ID"};
							Object[] whereColValues = new Object[]{user.getId()};
							clientCore.Manager.ReqUpdate(updateSessionID, tableName, colNames,
									colValues, whereColNames, whereColValues);
						}
					}
				}
			});
			break;
		case 3:
			editUser("手机号", user.getPhone1(), InputType.TYPE_CLASS_PHONE, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isMobileNO(s)) {
						Toast.makeText(getActivity(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						user.setPhone1(s);
						showProgress();
						String tableName = "User";
						updateSessionID = clientCore.getCommandID();
						String[] colNames = new String[]{"Phone1"};
						Object[] colValues = new Object[]{user.getPhone1()};
						String[] whereColNames = new String[]{"ID"};
						Object[] whereColValues = new Object[]{user.getId()};
						clientCore.Manager.ReqUpdate(updateSessionID, tableName, colNames,
								colValues, whereColNames, whereColValues);
					}
				}
			});
			break;
		case 4:
			editUser("邮箱", user.geteMail(), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = (String) view.getTag();
					if (!UtilRegular.isEmail(s)) {
						Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
					} else {
						user.seteMail(s);
						showProgress();
						String tableName = "User";
						updateSessionID = clientCore.getCommandID();
						String[] colNames = new String[]{"EMail"};
						Object[] colValues = new Object[]{s};
						String[] whereColNames = new String[]{"ID"};
						Object[] whereColValues = new Object[]{user.getId()};
						clientCore.Manager.ReqUpdate(updateSessionID, tableName, colNames,
								colValues, whereColNames, whereColValues);
					}
				}

			});
			break;
		}
	}

	/**
	 * Same dialog setup as in registration: the arguments carry title, initial text and input
	 * type, and the listener receives the entered text through the view's tag.
	 */
	private void editUser(String Title, String Text, int InputType, View.OnClickListener listener) {
		DialogEditText dialog = new DialogEditText();
		Bundle bundle = new Bundle(3);
		bundle.putString(dialog.Title, Title);
		bundle.putString(dialog.Text, Text);
		bundle.putInt(dialog.InputType, InputType);
		dialog.setArguments(bundle);
		dialog.setOkClickListener(listener);
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * This screen sends no inserts, so there is nothing to handle here.
	 */
	@Override
	public void onRspInsert(Object sender, long sessionID, boolean success,
							String errorInfo) {

	}

	@Override
	public void onRspUpdate(Object sender, long sessionID, boolean success,
			String returnString) {
		// The int ID widens to long for the comparison. Replies to other requests, including those
		// from other listeners' sessions, are skipped.
		if (sessionID == updateSessionID) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_RESULT;
			msg.obj = success;
			handler.sendMessage(msg);
		}
	}

	/**
	 * No deletes are sent from this screen, so this callback does nothing.
	 */
	@Override
	public void onRspDelete(Object sender, long sessionID, boolean success,
							String errorInfo) {

	}

}
