/*
 * Builds the room-grouped device list of a tab. Devices from clientCore.deviceList are filtered by
 * showType: 1 keeps control devices and adds appliances, whose status is copied from their IR
 * partner; 2 keeps sensors, security devices and cameras and adds cameras stored in Config. Only
 * rooms holding at least one listed device or appliance are kept. Each room is added as a header,
 * then its devices, then its appliances, and addOver and notifyDataSetChanged end the pass.
 */
package com.client.fragment;

import android.util.Log;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.Device;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.DeviceTypeEnum;
import com.torvelin.bean.Room;
import com.torvelin.managebll.ApplianceBLL;
import com.torvelin.managebll.RoomBLL;
import com.torvelin.util.Config;

import java.util.ArrayList;
import java.util.Set;

public class FragmentTabDeviceBase extends FragmentControl {

	@Override	
	public void loadData(){
		// Both are cleared so each call rebuilds the list from scratch.
		viewTable.clear();		
		mAdapter.clear();		
		
		// 设备列表
		ArrayList<Device> deviceList = new ArrayList<Device>();
		for(Device device:clientCore.deviceList){
			// Any other showType leaves the device and appliance lists empty, so no rooms are
			// shown.
			if (showType == 1){
				switch(device.getDevType()){
				case LED:	
				case LightGeneral:
		    	case LightDimmable:	    		
		    	case Curtain:
		    	case Outlet:
		    	case BGM_Yodar:					
					deviceList.add(device);
					break;
				}
			}else if (showType == 2){
				switch(device.getDevType()){
				case SensorWD:
				case SensorSD:
				case SensorKQZL:
				case SensorPM25:				
				case SensorEYHT:
				case SecurityGas:
				case SecurityDoor:
				case SecuritySmoke:
				case SecurityInfrared:
				case SecurityOneKeyAlarm:
				case IPCamera:
                case KT_DaJin_2:	
				case DVR:
					deviceList.add(device);
					break;
				}
			}	
		}		
		// 家电列表
		ArrayList<Appliance> applianceList = null;	
		// 摄像机设备添加
		if (showType == 2){
			getCamera(deviceList) ;
		}
		
		if (showType == 1){
			ApplianceBLL applianceBLL = new ApplianceBLL(getActivity());
			applianceList = applianceBLL.getAppliances();
			for(Appliance appliance:applianceList){				
				// An appliance without a known partner keeps the status it was loaded with.
				Device irPartner = clientCore.findDevice(appliance.getIrPartnerID());
				if (irPartner != null){
					appliance.setStatus(irPartner.getStatus());
				}
			}			
		}else{
			applianceList = new ArrayList<Appliance>(0);
		}	
		// 房间列表
		RoomBLL roomBLL = new RoomBLL(getActivity());
		ArrayList<Room> sourceRooms = roomBLL.GetDeviceUsedRooms();
		ArrayList<Room> roomList = new ArrayList<Room>(sourceRooms.size());
		for(Room room:sourceRooms){
			// 获取房间中设备、家电
			int groupID = room.getId();
			// The break adds a room at most once for devices, and the contains check below stops
			// the appliance loop from adding it again.
			for (Device device:deviceList){
				if (device.getRoomID() == groupID){
					roomList.add(room);
					break;
				}
			}
			if (!roomList.contains(room)){
			    for(Appliance appliance:applianceList){
			    	if (appliance.getRoomID() == groupID){
			    		roomList.add(room);
			    		break;
			    	}
			    }						
			}
		}
		// 加载列表
		for(Room room:roomList){
			mAdapter.addItem(room.getName());
			int groupID = room.getId();
			for(Device device:deviceList){
				if (device.getRoomID() == groupID){
					Log.e(tag, device.toString()) ;
					// Dimmable lights go through addItem; every other device and each appliance
					// goes through addItem_Multi.
					if (device.getDevType() == DeviceTypeEnum.LightDimmable){
			            mAdapter.addItem(device);
			    	}else{
			    		mAdapter.addItem_Multi(device);
			    	}
				}
			}		
			for(Appliance appliance:applianceList){
				if (appliance.getRoomID() == groupID){
					mAdapter.addItem_Multi(appliance);
				}
			}			
		}
		mAdapter.addOver();
		mAdapter.notifyDataSetChanged();		
	}
	
	private void getCamera(ArrayList<Device> deviceList){
		// The stored serials come from the "cameraSet" entry; with none stored, no camera is
		// added.
		Set<String> set = Config.getStringSet(getActivity(), "cameraSet", null);
		if (set != null){
			// Camera ids start after DeviceArray.length: with length 64, the cameras get 65, 66
			// and so on, in the order the set is iterated.
			int maxDeviceID = clientCore.DeviceArray.length;				
			for(String serial:set){
				Device device = new Device();
				maxDeviceID++;
				device.setId(maxDeviceID);
				// Name and room are read per serial, defaulting to "摄像机" and room 0.
				device.setName(Config.getString(getActivity(), serial + "_name", "摄像机"));
				device.setMac(serial);
				device.setRoomID(Config.getInt(getActivity(), serial + "_roomID", 0));
				device.setDevType(DeviceTypeEnum.IPCamera);
				device.setStatus(DeviceStatus.Close);// the tile draws a status; a camera has none stored
				deviceList.add(device);
			}
		}
	}
}
