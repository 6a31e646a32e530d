/*
 * Number spinner with plus and minus buttons that wraps between minValue and maxValue. It shows
 * the value zero-padded to two digits when isForTime is set. A tap steps once through Plus or
 * Minus. A long press starts a background thread running mPressRunnable, which steps every 200 ms
 * until onTouch marks release or movement, and posts MSG_UPDATETEXT to MyHandler to refresh the
 * text. currentValue and the isReleased, isMoved and isPlus flags are shared between the UI
 * listeners and that thread.
 */
package com.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.client.R;

import java.lang.ref.WeakReference;

public class UCNumber extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    /**
     * Motion of more than 1 pixel on either axis counts as a move and ends long-press repetition.
     */
    private static final int TOUCH_SLOP = 1;
    private static final int MSG_UPDATETEXT = 1;
    private ImageView imgPlus;      // +
    private ImageView imgMinus;     // -
    private TextView textView;      // 显示文字
    private int minValue;  // 最小值
    private int maxValue;  // 最大值

    private int mLastMotionX;
    private int mLastMotionY;
    private boolean isReleased;
    private boolean isMoved;

    private Boolean isPlus = false;

    private int currentValue;   // 当前值

    /**
     * Read on each setText call, so changing it affects only later text updates.
     */
    public boolean isForTime = true;

    MyHandler mHandler = new MyHandler(this);

    private Runnable mPressRunnable;

    public UCNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.uc_number, this);

        textView = (TextView) findViewById(R.id.id_text);
        imgPlus = (ImageView) findViewById(R.id.id_pluss);
        imgMinus = (ImageView) findViewById(R.id.id_minus);

        imgPlus.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgPlus.setOnTouchListener(this);
        imgMinus.setOnTouchListener(this);
        imgPlus.setOnLongClickListener(this);
        imgMinus.setOnLongClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UCNumber_Attrs);

        // The min, max and current attributes default to 0, 12 and 0.
        minValue = a.getInt(R.styleable.UCNumber_Attrs_minValue, 0);
        maxValue = a.getInt(R.styleable.UCNumber_Attrs_maxValue, 12);
        currentValue = a.getInt(R.styleable.UCNumber_Attrs_value, 0);

        setText(minValue);

        a.recycle();

        mPressRunnable = new Runnable() {
            @Override
            public void run() {
                // This loop runs off the UI thread and ends when the touch lifts or moves, or when
                // the button no longer reports pressed.
                while (!isReleased && !isMoved) {
                    if (isPlus) {
                        if (!imgPlus.isPressed()) break;
                        if (currentValue >= maxValue) {
                            // Wraps past the top, e.g. with the default range 0..12, stepping from
                            // 12 gives 0.
                            currentValue = minValue;
                        } else {
                            currentValue++;
                        }
                    } else {
                        if (!imgMinus.isPressed()) break;
                        if (currentValue <= minValue) {
                            currentValue = maxValue;
                        } else {
                            currentValue--;
                        }
                    }
                    // The text is not set from this thread; the handler does it with the latest
                    // currentValue.
                    Message msg = new Message();
                    msg.what = MSG_UPDATETEXT;
                    mHandler.sendMessage(msg);
                    // A 200 ms pause gives about five steps a second while held.
                    SystemClock.sleep(200);
                }
            }
        };
	}

    public int getValue() {
        String sNum = textView.getText().toString();
        // Parses the displayed text, so "05" gives 5; text that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(sNum);
    }

    public void setValue(int value) {
        // No range check: a value outside minValue..maxValue is shown as is, and the next step
        // works from it, e.g. 15 with max 12 goes to min on plus because 15 >= 12.
        currentValue = value;
        setText(currentValue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_pluss:
                Plus();
                break;
            case R.id.id_minus:
                Minus();
                break;
            default:
                break;
        }
    }

    private void Plus(){
        // With range 0..12, 5 becomes 6 and 12 wraps to 0.
        if (currentValue >= maxValue) {
            currentValue = minValue;
        } else {
            currentValue++;
        }
        setText(currentValue);
    }

    private void Minus(){
        // With range 0..12, 5 becomes 4 and 0 wraps to 12.
        if (currentValue <= minValue) {
            currentValue = maxValue;
        } else {
            currentValue--;
        }
        setText(currentValue);
    }

    private void setText(int value) {
        // "%02d" pads to two digits, so 7 shows as "07" and 123 stays "123".
        if (isForTime)
            textView.setText(String.format("%02d", value));
        else
            textView.setText(String.valueOf(value));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the origin for the slop test in ACTION_MOVE.
                mLastMotionX = x;
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
                isReleased = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The isMoved guard means only the first move past the slop sets the flags for
                // this gesture.
                if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
                    isMoved = true;
                    isReleased = true;
                }
                break;
        }
        // Returning false leaves the event to the click and long-click handling on the button.
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // Resets both flags for each long press so the previous gesture's release does not stop
        // the new loop at once.
        isMoved = false;
        isReleased = false;
        if (view.getId() == R.id.id_pluss) {
            isPlus = true;
            Thread mPresThread = new Thread(mPressRunnable);
            mPresThread.start();
        } else if (view.getId() == R.id.id_minus) {
            isPlus = false;
            Thread mPresThread = new Thread(mPressRunnable);
            mPresThread.start();
        }
        // Returning true consumes the long press, so releasing afterwards does not also fire
        // onClick; each long press starts its own thread.
        return true;
    }

    //防止 handler泄露
    //Handler 被声明为静态内部类，是因为非静态的内部类会持有一个默认的指向其外部类的引用。故当我们在其内部创建静态对象引用或进行静态方法调用则不会创建非静态内部类的引用
    static class MyHandler extends Handler {
        /**
         * A weak reference lets the view be collected while messages are still queued.
         */
        WeakReference<UCNumber> mView;

        MyHandler(UCNumber view) {
            mView = new WeakReference<UCNumber>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            UCNumber view = mView.get();
            switch (msg.what) {
                case MSG_UPDATETEXT:
                    // This handler was built with no explicit looper, so it runs on the thread
                    // that constructed the view rather than on the press thread.
                    view.setText(view.currentValue);
                    break;
                default:
                    break;
            }
        }
    }
}
