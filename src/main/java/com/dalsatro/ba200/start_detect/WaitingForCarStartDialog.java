/*
 * Full-screen, transparent waiting dialog that shows an animated image and a countdown from 30
 * seconds, and closes itself when the countdown runs out. A Timer task on its own thread sends one
 * message per second to timerHandler, which updates the seconds text or dismisses on the thread
 * that built the dialog. Every dismiss, automatic or not, stops the timer and notifies the
 * AutomaticCancelListener if one is set.
 */
package com.dalsatro.ba200.start_detect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.customview.GifView;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingForCarStartDialog extends Dialog implements Handler.Callback {
    /**
     * One Timer per instance: dismiss cancels it, and a cancelled Timer rejects new tasks, so an
     * instance can be shown only once.
     */
    private Timer timer;
    private Context context;
    private TextView timeTV;
    private View.OnClickListener clickListener;
    private View waitingStartDialogLayout;
    private Handler timerHandler;
    private AutomaticCancelListener automaticCancelListener;

    public WaitingForCarStartDialog(Context context) {
        super(context);
        this.context = context;
        timer = new Timer();
        // Handler(this) binds to the looper of the constructing thread, so the dialog must be
        // built on the UI thread for handleMessage to touch views.
        timerHandler = new Handler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android enforces by throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.waiting_for_start_dialog);
        timeTV = (TextView) findViewById(R.id.timeTextView);
        setCanceledOnTouchOutside(false);
        setDialogAttributes();

        initDialogView();
    }

    private void initDialogView() {
    }

    public void setContent(String words) {
        // Looked up on each call, so this works only after onCreate has set the content, that is
        // after show.
        TextView contentTextView = (TextView) findViewById(R.id.tipTextView);
        contentTextView.setText(words);
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first show, so these views exist only after it; looking
        // them up earlier would give null.
        GifView gif = (GifView) findViewById(R.id.moviePic);
        gif.setMovieResource(R.drawable.star);
        waitingStartDialogLayout = findViewById(R.id.waitingStartDialogLayout);
        // Sends counts 30 down to 0, one per second starting immediately, so there are 31 ticks.
        // On the next tick, about 31 s after show, it cancels the timer and has timerHandler
        // dismiss on its thread.
        timer.schedule(new TimerTask() {
            private int count = 30;

            @Override
            public void run() {
                if (count >= 0) {
                    // The task runs on the Timer's thread, so the count travels as a message and
                    // the text is set on timerHandler's thread.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = count;
                    msg.setTarget(timerHandler);
                    msg.sendToTarget();
                } else {
                    timer.cancel();
                    timerHandler.sendEmptyMessage(1);
                }
                count--;
            }
        }, 0, 1000);
    }

    /**
     * Call only after show, because waitingStartDialogLayout is assigned there and is null before.
     */
    public void setOnCancel(View.OnClickListener listener) {
        waitingStartDialogLayout.setOnClickListener(listener);
    }

    public void setAutomaticCancelListener(AutomaticCancelListener automaticCancelListener) {
        this.automaticCancelListener = automaticCancelListener;
    }

    public void setDialogAttributes() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.gravity = Gravity.CENTER;
        lp.height = wm.getDefaultDisplay().getHeight();
        lp.width = wm.getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            timeTV.setText(msg.arg1 + "S");
        } else if (msg.what == 1) {
            dismiss();
        }
        return false;
    }

    @Override
    public void dismiss() {
        // A dismiss before the countdown ends stops the ticks and the automatic dismiss too.
        timer.cancel();
        super.dismiss();
        // Runs on every dismiss path, including the back key, since Dialog cancels by calling
        // dismiss.
        if (automaticCancelListener != null) {
            automaticCancelListener.onCancel();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public interface AutomaticCancelListener {
        public void onCancel();
    }

}
