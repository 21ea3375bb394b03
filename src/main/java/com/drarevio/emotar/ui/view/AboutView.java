/*
 * Static about screen: once inflated, it binds its text views and registers with the injected
 * AboutScreen presenter. It then fills in the title and description with the application name,
 * plus the build's version name. The home button and window detachment both hand control back to
 * the presenter.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.AboutScreen;
import com.drarevio.emotar.util.Versions;
import com.squareup.phrase.Phrase;

import javax.inject.Inject;

import mortar.Mortar;

public class AboutView extends LinearLayout {

    @Inject AboutScreen.Presenter mPresenter;

    @InjectView(R.id.about_app_title) TextView mAboutAppTitle;
    @InjectView(R.id.about_app_text) TextView mAboutAppText;
    @InjectView(R.id.about_app_version) TextView mAppVersion;

    public AboutView(Context context) {
        this(context, null);
    }

    public AboutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor's preview has no Mortar scope to inject from, so injection is skipped
        // there and mPresenter stays null.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @OnClick(R.id.home_button)
    void goBack() {
        mPresenter.goBack();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // Views are bound before takeView so the presenter finds them ready; dropView in
        // onDetachedFromWindow ends this registration.
        mPresenter.takeView(this);

        Resources res = getResources();
        if (res != null) {
            // Phrase fills the {app} placeholder in each string resource with the application
            // name.
            mAboutAppTitle.setText(Phrase.from(getResources(),
                    R.string.about_app).put("app", res.getString(R.string.application_name)).format());
            mAboutAppText.setText(Phrase.from(getResources(),
                    R.string.app_description).put("app", res.getString(R.string.application_name)).format());
            mAppVersion.setText(Versions.VERSION_NAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.dropView(this);
    }

}
