/*
 * Shows and controls one Yodar music device, passed in the arguments as a serializable bean.
 * Buttons call methods of clientCore.mYodarControl, and the fragment registers itself as that
 * control's listener to get the replies. Both listener callbacks pack their data into a Message
 * for myHandler, whose handleMessage sends status replies to showStatus and directory or song
 * replies to showDirOrSongList, so view updates run on the handler's thread. The screen switches
 * between a playing panel and a selection panel that lists up to four names per page. isAlum
 * records whether that list holds directories or songs, and it decides what an item click selects.
 */
package com.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.client.activity.App;
import com.torvelin.bean.Yodar;
import com.torvelin.client.R;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.YodarListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentApplianceYodar_485 extends BaseFragment implements View.OnClickListener, YodarListener {
    private static final String tag = FragmentApplianceYodar_485.class.getSimpleName();
    public static final String arg_Bean = "Bean";

    private View mRootView;
    private Context context;
    private Yodar mYodar;
    private ClientBLLCore clientCore;

    private View mLayoutSelect;
    private View mLayoutPlaying;

    private TextView mTxtVolume;
    private TextView mTxtSource;
    private TextView mTxtAlbum;
    private TextView mTxtPlaying;
    private TextView mTxtStateTitle;
    private Button mBtnMute;
    private Button mBtnPlay;

    private Button mBtnNextPage;
    private Button mBtnPrePage;

    /**
     * adapter and listSong belong together: each row is a map with the single key "content", bound
     * to R.id.content, and every change to listSong must be followed by notifyDataSetChanged so
     * the ListView shows it.
     */
    private SimpleAdapter adapter;
    private List<Map<String, Object>> listSong;

    /**
     * Last known volume. The left and right buttons keep it within 0..31, and device replies
     * overwrite it through HANDLER_VOICE and setYodarStatus.
     */
    private int mVolume = 0;
    /**
     * True while the list holds directories, false while it holds songs. It starts true, so a
     * click before any reply selects a directory.
     */
    private boolean isAlum = true;
    private boolean isLastDir = false;
    private boolean isLastSong = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_appliance_yodar_485, container, false);
        context = getActivity();

        if (getArguments() != null && getArguments().containsKey(arg_Bean))
            mYodar = (Yodar) getArguments().getSerializable(arg_Bean);

        App app = (App) getActivity().getApplication();
        clientCore = app.getClientCore();
        // Replies to the commands below come back through onYodarStatus and onYodarGetDirOrSong.
        clientCore.mYodarControl.setListener(this);

        // initViews must run first because it assigns the views that setYodarStatus and setSelect
        // write to. Without a bean the views keep their layout texts.
        initViews();
        if (mYodar != null) setYodarStatus(mYodar);
        // The screen always starts on the playing panel with an empty list, whether or not a bean
        // was given.
        setSelect(false);
        resetListView();

        return mRootView;
    }

    private void initViews() {
        TextView txtViewTitle = (TextView) mRootView.findViewById(R.id.txtTitle);
        if (txtViewTitle != null && mYodar != null) txtViewTitle.setText(mYodar.getName());

        View btnBack = mRootView.findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Every id here goes to onClick; ids missing from the layout are skipped by the null check
        // below. btnMute and id_btn_ok are also kept as fields so their labels can follow the
        // device state.
        int[] btns = new int[]{R.id.btnPowerOn, R.id.btnPowerOff, R.id.btnMP3, R.id.btnAUX1, R.id.btnAUX2, R.id.btnFM, R.id.btnPreAlbum, R.id.btnNextAlbum,
                R.id.btnMute, R.id.id_btn_up, R.id.id_btn_down, R.id.id_btn_left, R.id.id_btn_right, R.id.id_btn_ok,
                R.id.btnBackToSongList, R.id.btnBack_Yodar, R.id.btnPrePage, R.id.btnNextPage};
        for (int btn : btns) {
            View v = mRootView.findViewById(btn);
            if (v != null) v.setOnClickListener(this);
        }

        mTxtVolume = (TextView) mRootView.findViewById(R.id.txtVolume);
        mTxtSource = (TextView) mRootView.findViewById(R.id.txtSource);
        mTxtAlbum = (TextView) mRootView.findViewById(R.id.txtAlbum);
        mBtnMute = (Button) mRootView.findViewById(R.id.btnMute);
        mBtnPlay = (Button) mRootView.findViewById(R.id.id_btn_ok);

        mTxtStateTitle = (TextView) mRootView.findViewById(R.id.txtStateTitle);
        mTxtPlaying = (TextView) mRootView.findViewById(R.id.txtPlaying);

        mLayoutPlaying = mRootView.findViewById(R.id.layoutPlaying);
        mLayoutSelect = mRootView.findViewById(R.id.layoutSelect);

        ListView listView = (ListView) mRootView.findViewById(R.id.listView1);
        listSong = new ArrayList<>();
        adapter = new SimpleAdapter(context, listSong, R.layout.item_song_list, new String[]{"content"}, new int[]{R.id.content});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows with an empty name are ignored. Because a page never holds more than four
                // rows, position is the row's index within the current page (0..3), and it is sent
                // as the directory or song number depending on isAlum.
                if (!TextUtils.isEmpty(listSong.get(position).get("content").toString()))
                    if (isAlum)
                        clientCore.mYodarControl.selectDirectory(mYodar, position);
                    else
                        clientCore.mYodarControl.selectSong(mYodar, position);
            }
        });

        mBtnPrePage = (Button) mRootView.findViewById(R.id.btnPrePage);
        mBtnNextPage = (Button) mRootView.findViewById(R.id.btnNextPage);
    }

    /**
     * Called before each new page or list is requested, so the replies that follow fill the list
     * from an empty start.
     */
    private void resetListView() {
        listSong.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Without a bean or a core, every button does nothing.
        if (mYodar != null && clientCore != null) {
            switch (v.getId()) {
                case R.id.id_btn_up:
                    clientCore.mYodarControl.preSong(mYodar);
                    break;
                case R.id.id_btn_down:
                    clientCore.mYodarControl.nextSong(mYodar);
                    break;
                case R.id.id_btn_left:
                    // Volume moves in steps of 3 and is clamped to 0..31. For example, 2 goes down
                    // to max(0, -1) = 0, and 30 goes up to min(31, 33) = 31. At a bound a toast is
                    // shown and no command is sent. mVolume changes here before the device
                    // answers, and the next HANDLER_VOICE reply overwrites it with the device's
                    // value.
                    if (mVolume == 0) {
                        Toast.makeText(context, "已经静音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mVolume = Math.max(0, mVolume - 3);
                    clientCore.mYodarControl.volume(mYodar, mVolume);
                    break;
                case R.id.id_btn_right:
                    if (mVolume == 31) {
                        Toast.makeText(context, "已经是最高音量", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mVolume = Math.min(31, mVolume + 3);
                    clientCore.mYodarControl.volume(mYodar, mVolume);
                    break;
                case R.id.id_btn_ok:
                    clientCore.mYodarControl.playPause(mYodar);
                    break;
                case R.id.btnPowerOn:
                    clientCore.mYodarControl.open(mYodar);
                    break;
                case R.id.btnPowerOff:
                    clientCore.mYodarControl.close(mYodar);
                    break;
                // Each source button sends its own code, passed straight to source: MP3 2, AUX1 0,
                // AUX2 3, FM 1.
                case R.id.btnMP3:
                    clientCore.mYodarControl.source(mYodar, 2);
                    break;
                case R.id.btnAUX1:
                    clientCore.mYodarControl.source(mYodar, 0);
                    break;
                case R.id.btnAUX2:
                    clientCore.mYodarControl.source(mYodar, 3);
                    break;
                case R.id.btnFM:
                    clientCore.mYodarControl.source(mYodar, 1);
                    break;
                case R.id.btnPreAlbum:
                    clientCore.mYodarControl.preAlbum(mYodar);
                    break;
                case R.id.btnNextAlbum:
                    clientCore.mYodarControl.nextAlbum(mYodar);
                    break;
                case R.id.btnMute:
                    clientCore.mYodarControl.muteSwitch(mYodar);
                    break;
                // These four buttons clear the list first so the names returned for the new
                // request are not added to the old page.
                case R.id.btnBackToSongList:
                    resetListView();
                    clientCore.mYodarControl.backToSongList(mYodar);
                    break;
                case R.id.btnBack_Yodar:
                    resetListView();
                    clientCore.mYodarControl.getDirectorys(mYodar);
                    break;
                case R.id.btnPrePage:
                    resetListView();
                    clientCore.mYodarControl.getDirectorys_prePage(mYodar);
                    break;
                case R.id.btnNextPage:
                    resetListView();
                    clientCore.mYodarControl.getDirectorys_nextPage(mYodar);
                    break;
            }
        }
    }

    /**
     * HANDLER_STATE and HANDLER_SOUND_SOURCE serve twice: as msg.what they pick the route in
     * MyHandler, and HANDLER_STATE is also an arg1 value for showStatus. The other constants are
     * used only as arg1 values.
     */
    private static final int HANDLER_STATE = 1;
    private static final int HANDLER_SOUND_SOURCE = 2;
    private static final int HANDLER_VOICE = 3;
    private static final int HANDLER_PAUSE = 4;
    private static final int HANDLER_NOVOICE = 5;

    /**
     * These four are arg1 values read by showDirOrSongList; HANDLER_PLAYING_ALUM and those after
     * it are read by showStatus.
     */
    private static final int HANDLER_GetDIR = 6;
    private static final int HANDLER_GetSONG = 7;
    private static final int HANDLER_STATE_ALL = 8;

    private static final int HANDLER_PLAYING_ALUM = 9;
    private static final int HANDLER_PLAYING_SONG = 10;
    //  app回复 USB未接入（WAV） \USB上未找到MP3目录
    private static final int HANDLER_YODAR_STATUS = 11;

    private static final int HANDLER_NOMORE_DIR = 12;
    private static final int HANDLER_NOMORE_SONG = 13;
    private static final int HANDLER_PLAYING_MAIN = 14;
    private static final int HANDLER_EXIT_SELECT = 15;

    @Override
    public void onYodarStatus(final Yodar bean, byte cmd) {
        // Every status reply goes to showStatus with the bean and the arg1 chosen below. Command
        // codes 1 and 2 both map to HANDLER_STATE. Any other unlisted code leaves arg1 at 0, which
        // matches no case in showStatus, so that reply changes nothing.
        Message msg = new Message();
        msg.what = HANDLER_STATE;
        msg.obj = bean;

        // map the device command code to the status shown by showStatus
        switch (cmd) {
            case 1:
            case 2:
                msg.arg1 = HANDLER_STATE;
                break;
            case 3:
                msg.arg1 = HANDLER_SOUND_SOURCE;
                break;
            case 4:
                msg.arg1 = HANDLER_VOICE;
                break;
            case 16:
                msg.arg1 = HANDLER_PAUSE;
                break;
            case 17:
                msg.arg1 = HANDLER_NOVOICE;
                break;
            case 33:
                msg.arg1 = HANDLER_STATE_ALL;
                break;
            case 34:
                msg.arg1 = HANDLER_PLAYING_ALUM;
                break;
            case 35:
                msg.arg1 = HANDLER_PLAYING_SONG;
                break;
            case 36:
                msg.arg1 = HANDLER_YODAR_STATUS;
                break;
            case 38:
                msg.arg1 = HANDLER_PLAYING_MAIN;
                break;
            case 21:
                msg.arg1 = HANDLER_EXIT_SELECT;
                break;
        }
        myHandler.sendMessage(msg);
    }

    @Override
    public void onYodarGetDirOrSong(Yodar bean, boolean isNull, byte cmd) {
        Log.e(getClass().getSimpleName(), "收到悠达获取歌曲或目录状态返回");
        Message msg = new Message();
        // Directory and song replies go to showDirOrSongList. Code 18 carries a directory and 22 a
        // song; isNull chooses the no-more variant, arg2 carries the number and obj the name.
        msg.what = HANDLER_SOUND_SOURCE;

        switch (cmd) {
            case 18:
                msg.arg1 = isNull ? HANDLER_NOMORE_DIR : HANDLER_GetDIR;
                msg.arg2 = bean.getDirectoryNo();
                msg.obj = bean.getDirectoryName();
                break;
            case 22:
                msg.arg1 = isNull ? HANDLER_NOMORE_SONG : HANDLER_GetSONG;
                msg.arg2 = bean.getSongNo();
                msg.obj = bean.getSongName();
                break;
        }
        myHandler.sendMessage(msg);
    }

    /**
     * A null bean is ignored. Each case updates only the views tied to that kind of reply, so the
     * other labels keep their last values.
     */
    private void showStatus(Yodar bean, int arg) {
        if (bean != null) {
            switch (arg) {
                case HANDLER_STATE:
                    // Only the off state is acted on; switching on leaves the labels until later
                    // replies fill them.
                    if (bean.getOnOff() == 0) {
                        mTxtPlaying.setText("关机状态");
                        mBtnMute.setText("静音");
                        mBtnPlay.setText("播放");
                        setSelect(false);
                    }
                    break;
                case HANDLER_SOUND_SOURCE:
                    mTxtSource.setText(String.format("音源：%s", bean.getSoundSourceName()));
                    // For any source but MP3 the selection panel is hidden, the album is cleared
                    // and the source name takes the place of the song title.
                    if (!bean.getSoundSourceName().equals("MP3")) {
                        setSelect(false);
                        mTxtAlbum.setText("");
                        mTxtPlaying.setText(bean.getSoundSourceName());
                    }
                    break;
                case HANDLER_VOICE:
                    mVolume = bean.getVolume();
                    mTxtVolume.setText(String.format("音量：%d", mVolume));
                    break;
                case HANDLER_PAUSE:
                    mBtnPlay.setText(bean.getPlayStatus() == 1 ? "暂停" : "播放");
                    break;
                case HANDLER_NOVOICE:
                    mBtnMute.setText(bean.getMuteStatus() == 1 ? "静音" : "非静音");
                    break;
                case HANDLER_STATE_ALL:
                    setYodarStatus(bean);
                    break;
                case HANDLER_PLAYING_ALUM:
                    mTxtAlbum.setText(bean.getPlayingAlumName());
                    break;
                case HANDLER_PLAYING_SONG:
                    mTxtPlaying.setText(bean.getPlayingSongName());
                    setSelect(false);
                    break;
                case HANDLER_YODAR_STATUS:
                    // Any status value other than 2 shows the not-found text, closes the selection
                    // panel and raises a toast.
                    if (bean.getYodarStatus() != 2) {
                        mTxtPlaying.setText("找不到U盘!");
                        setSelect(false);
                        Toast.makeText(context, "找不到U盘!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLER_PLAYING_MAIN:
                    mTxtPlaying.setText(bean.getPlayingSongName());
                    setSelect(false);
                    break;
                case HANDLER_EXIT_SELECT:
                    mTxtPlaying.setText(bean.getPlayingSongName());
                    setSelect(false);
                    break;
            }
        }
    }

    /**
     * Full refresh from a bean, used at creation and for HANDLER_STATE_ALL. The off state takes
     * priority over the source. When on, MP3 shows album and song, and any other source shows its
     * name with an empty album.
     */
    private void setYodarStatus(Yodar yodar) {
        mVolume = yodar.getVolume();
        mBtnMute.setText(yodar.getMuteStatus() == 1 ? "静音" : "非静音");
        mBtnPlay.setText(yodar.getPlayStatus() == 1 ? "暂停" : "播放");
        mTxtVolume.setText(String.format("音量：%d", yodar.getVolume()));
        mTxtSource.setText(String.format("音源：%s", yodar.getSoundSourceName()));

        if (yodar.getOnOff() == 0) {
            setSelect(false);
            mTxtPlaying.setText("关机状态");
        } else {
            if (yodar.getSoundSourceName().equals("MP3")) {
                mTxtAlbum.setText(yodar.getPlayingAlumName());
                mTxtPlaying.setText(yodar.getPlayingSongName());
            } else {
                setSelect(false);
                mTxtAlbum.setText("");
                mTxtPlaying.setText(yodar.getSoundSourceName());
            }
        }
    }

    /**
     * Exactly one of the two panels is visible. INVISIBLE keeps the hidden panel's space in the
     * layout.
     */
    private void setSelect(boolean select) {
        if (select) {
            mLayoutSelect.setVisibility(View.VISIBLE);
            mLayoutPlaying.setVisibility(View.INVISIBLE);
        } else {
            mLayoutSelect.setVisibility(View.INVISIBLE);
            mLayoutPlaying.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Names arrive one message at a time, and each arriving name adds one row to the page. The
     * no-more cases hide the next-page button and keep the list as it is.
     */
    private void showDirOrSongList(int arg1, int index, String name) {
        switch (arg1) {
            case HANDLER_NOMORE_DIR:
                Toast.makeText(context, "没有更多目录", Toast.LENGTH_SHORT).show();
                mBtnNextPage.setVisibility(View.INVISIBLE);
                isLastDir = false;
                break;
            case HANDLER_NOMORE_SONG:
                Toast.makeText(context, "没有更多歌曲", Toast.LENGTH_SHORT).show();
                mBtnNextPage.setVisibility(View.INVISIBLE);
                isLastSong = false;
                break;
            case HANDLER_GetDIR:
                Log.e(getClass().getSimpleName(), String.format("目录: index=%d, name=%s", index, name));
                showPre_Next_Page(index);
                if (index >= 0) {
                    // The list is cleared when a page is already full or when it held songs. For
                    // example, after directories 0 to 3 fill the page, the fifth arrival clears it
                    // and becomes the only row. A directory arriving after songs starts a fresh
                    // list, so the two kinds never mix.
                    if (listSong.size() == 4 || !isAlum) listSong.clear();
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", name);
                    listSong.add(map);
                    adapter.notifyDataSetChanged();

                    mTxtStateTitle.setText("目录选择");
                    setSelect(true);
                    isAlum = true;
                    isLastDir = false;
                }
                break;
            case HANDLER_GetSONG:
                Log.e(getClass().getSimpleName(), String.format("歌曲: index=%d, name=%s", index, name));
                showPre_Next_Page(index);
                if (index >= 0) {
                    // Same rule as for directories, with the mix check reversed: a song arriving
                    // while the list holds directories clears it first.
                    if (listSong.size() == 4 || isAlum) listSong.clear();
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", name);
                    listSong.add(map);
                    adapter.notifyDataSetChanged();

                    mTxtStateTitle.setText("歌曲选择");
                    setSelect(true);
                    isAlum = false;
                    isLastSong = false;
                }
                break;
        }
    }

    /**
     * The index sets the paging buttons. Index 0 is the first page, so Pre is hidden and Next gets
     * focus. A negative index hides Next, focuses Pre and, in the callers, adds no row. A positive
     * index such as 5 shows both.
     */
    private void showPre_Next_Page(int index) {
        if (index == 0) {
            mBtnPrePage.setVisibility(View.INVISIBLE);
            mBtnNextPage.setVisibility(View.VISIBLE);
            mBtnNextPage.requestFocus();
        } else {
            if (index < 0) {
                mBtnPrePage.setVisibility(View.VISIBLE);
                mBtnNextPage.setVisibility(View.INVISIBLE);
                mBtnPrePage.requestFocus();
            } else {
                mBtnPrePage.setVisibility(View.VISIBLE);
                mBtnNextPage.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Created when the fragment is constructed, before onCreateView registers the listener, so
     * every callback finds a handler.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Routes by msg.what: HANDLER_STATE to showStatus with the bean and arg1, HANDLER_SOUND_SOURCE
     * to showDirOrSongList with arg1, arg2 and the text of obj. Other what values are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<FragmentApplianceYodar_485> weakReference;

        MyHandler(FragmentApplianceYodar_485 fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while messages are still queued;
            // such messages are dropped.
            FragmentApplianceYodar_485 theFragment = weakReference.get();
            if (theFragment == null) return;
            switch (msg.what) {
                case HANDLER_STATE:
                    theFragment.showStatus((Yodar) msg.obj, msg.arg1);
                    break;
                case HANDLER_SOUND_SOURCE:
                    theFragment.showDirOrSongList(msg.arg1, msg.arg2, msg.obj.toString());
                    break;
            }
        }
    }
}
