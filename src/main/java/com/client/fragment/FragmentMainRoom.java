/*
 * Lists devices and remote-control appliances grouped by room. loadData refreshes the device list
 * and copies each appliance's status from its IR partner device. With no rooms in use, it adds
 * everything flat under a visible title; otherwise it adds items per room through the
 * FragmentDevice addBean overloads. Scene, IRPartner, IPCamera and DVR devices are never shown. It
 * finishes by focusing the first tile and querying the status of all devices.
 */
package com.client.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.view.ViewGroupLayout;
import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.client.R;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.RoomBLL;

import java.util.ArrayList;

public class FragmentMainRoom extends FragmentDevice {
	@Override
	public void loadData() {
		TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);

		// 得到滚动视窗
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		// 清空滚动视窗中所有的View
		scrollView.removeAllViews();
		// viewTable is cleared together with the views so no stale entries remain for tiles that
		// were removed.
		this.viewTable.clear();

		ViewGroupLayout.bgIndex = 2;

		// 刷新设备列表
		clientCore.refreshDeviceList();
		ArrayList<Device> deviceList = clientCore.deviceList;

		// With no devices, only the title is shown: appliances are skipped and no status query is
		// sent.
		if (deviceList.size() == 0) {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText("房间");
		}
		// 否则继续进行后续操作
		else {
			// 遥控器
			ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
			ArrayList<Appliance> appliances = applianceBLL.getAppliances();
			for (Appliance appliance : appliances) {
				// For example, an appliance whose IR partner ID is 5 takes the current status of
				// device 5. If no such device exists, it keeps its stored status.
				Device device = clientCore.findDevice(appliance.getIrPartnerID());
				if (device != null) {
					appliance.setStatus(device.getStatus());
				}
			}

			// 初始化RoomBLL
			RoomBLL roomBLL = new RoomBLL(getActivity());
			ArrayList<Room> rooms = roomBLL.GetDeviceUsedRooms();

			// 若房间列表容器size为0，不分组直接添加所有设备
			if (rooms.size() == 0) {
				txtTitle.setVisibility(View.VISIBLE);
				txtTitle.setText("房间");

				// 添加设备
				for (Device bean : deviceList) {
					// Scenes, IR partners and cameras are excluded, so only controllable devices
					// appear.
					if (bean.getDevType() != DeviceTypeEnum.Scene && bean.getDevType() != DeviceTypeEnum.IRPartner && bean.getDevType() != DeviceTypeEnum.IPCamera && bean.getDevType() != DeviceTypeEnum.DVR) {
						this.addBean(bean, scrollView);
					}
				}

				// 遥控
				for (Appliance appliance : appliances) {
					addBean(appliance, scrollView);
				}

			}
			// 其他情况，按以下方式来添加数据
			else {
				// The title is hidden because each room group carries its own heading.
				txtTitle.setVisibility(View.GONE);

				// 遍历出所有房间
				for (Room room : rooms) {
					// 获得房间id
					int groupId = room.getId();
					// 获得房间名称
					String groupName = null;
					// A room without a name is shown under the ungrouped label.
					if (room.getName() == null) {
						groupName = "未分组";
					} else {
						groupName = room.getName();
					}

					// 添加设备
					for (Device bean : deviceList) {
						// In grouped mode, a device whose room ID matches none of the rooms
						// returned is not shown.
						if (bean.getRoomID() == groupId) {

							if (bean.getDevType() != DeviceTypeEnum.Scene && bean.getDevType() != DeviceTypeEnum.IRPartner && bean.getDevType() != DeviceTypeEnum.IPCamera && bean.getDevType() != DeviceTypeEnum.DVR) {
								this.addBean(bean, groupId, groupName, scrollView);
							}
						}
					}

					// 遥控
					for (Appliance appliance : appliances) {
						if (appliance.getRoomID() == groupId) {
							addBean(appliance, groupId, groupName, scrollView);
						}
					}
				}
			}

			requestFocusToFirst(scrollView);

			Log.i(this.getClass().getName(), "查询全部设备状态");
			// The query is sent after the tiles exist, so status replies have views to update.
			clientCore.mController.QueryDeviceStatus(DeviceTypeEnum.All);
		}
	}

	@Override
	protected void addNewDevice(Object bean) {
		// A newly arrived device goes into group 0 under the ungrouped label, and the title is
		// hidden as in grouped mode.
		View view = rootView.findViewById(R.id.txtTitle);
		if (view.getVisibility() != View.GONE)
			view.setVisibility(View.GONE);

		this.addBean(bean, 0, "未分组", (ScrollView) rootView.findViewById(R.id.scrollView));
	}
}
