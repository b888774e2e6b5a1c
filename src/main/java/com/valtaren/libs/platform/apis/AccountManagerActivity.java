/*
 * Runs the account management screen, whose layout and four button ids are looked up by name
 * through ResUtils at runtime rather than through compiled resource constants. Back closes the
 * screen, the modify-password and forgot-password buttons open ChangePasswordActivity and
 * FindPasswordActivity, and the game-guide button only shows a "not available" toast.
 */
package com.valtaren.libs.platform.apis;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

/**
 * 账号管理页面
 */
public class AccountManagerActivity extends BaseActivity{

    /**
     * Set to this activity in onCreate so the anonymous listeners have a Context for CommonUtils
     * and ResUtils calls.
     */
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // If the named layout is renamed, this lookup is where it breaks.
        int layutId = ResUtils.getLayout("activity_account_manager", this);
        setContentView(layutId);
        initViews();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; the layout
     * must contain all four named ids.
     */
    private void initViews() {
        int backId = ResUtils.getId("btnBack", this);
        findViewById(backId).setOnClickListener(backClick);
        int modifyPwdId = ResUtils.getId("btnModifyPwd", this);
        findViewById(modifyPwdId).setOnClickListener(modifyPwdClick);
        int gameGuideId = ResUtils.getId("btnGameGuide", this);
        findViewById(gameGuideId).setOnClickListener(gameGuideClick);
        int forgetPwdId = ResUtils.getId("btnForgetPwd", this);
        findViewById(forgetPwdId).setOnClickListener(forgetPwdClick);
    }

    private OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private OnClickListener modifyPwdClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonUtils.openActivity(context, ChangePasswordActivity.class);
        }
    };

    private OnClickListener gameGuideClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens no screen; it only shows the localized "not_available" text.
            String notAvaliable = ResUtils.getString("not_available",context);
            CommonUtils.showToast(context, notAvaliable);
        }
    };

    private OnClickListener forgetPwdClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonUtils.openActivity(context, FindPasswordActivity.class);
        }
    };
}
