package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.drarevio.emotar.R;

/**
 * Overlay dialog with a title, a description and a send button. It starts GONE.
 */
public class ShareDialogView extends FrameLayout {
  @InjectView(R.id.share_dialog_title) EditText mTitle;
  @InjectView(R.id.share_dialog_description) EditText mDescription;
  @InjectView(R.id.share_dialog_send) Button mSend;

  public ShareDialogView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.share_dialog, this, true);
    ButterKnife.inject(this);
    // Clickable so touches on the overlay do not reach the views below.
    setClickable(true);
    setVisibility(View.GONE);
  }

  public void setOnSendClickListener(View.OnClickListener listener) {
    mSend.setOnClickListener(listener);
  }

  public String getTitle() {
    return mTitle.getText().toString();
  }

  public String getDescription() {
    return mDescription.getText().toString();
  }

  public void show() {
    setVisibility(View.VISIBLE);
  }

  public void hide() {
    setVisibility(View.GONE);
  }
}
