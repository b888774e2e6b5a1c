/*
 * Recovers a password: the user name and email are checked in a fixed order, and the first failed
 * check is shown as a toast. Once every check passes, a loading dialog is shown and a worker
 * thread posts the name and email to the find-password URL. The worker sends one Message to
 * myHandler, which dismisses the dialog and shows a success toast, the server's failure message,
 * or a server-exception toast. Unlike password change, success stores nothing and leaves this
 * screen open.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.cons.FindPasswordCons;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;

import java.util.Map;

/**
 * 找回密码页面
 */

public class FindPasswordActivity extends BaseActivity {

    /**
     * Message.what values passed from FindPasswrodThread to myHandler; each has its own branch
     * there.
     */
    private static final int MSG_FIND_SUCCESS = 1;
    private static final int MSG_FIND_FAIL = 2;
    private static final int MSG_SERVER_EXCEPTION = 3;

    /**
     * Assigned in onCreate before initViews. Both the listeners and the worker thread use it for
     * resources and requests.
     */
    Context context;

    private EditText etName,etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        int layoutId = ResUtils.getLayout("activity_find_password", this);
        setContentView(layoutId);
        initViews();
    }

    /**
     * Expects etName, etEmail, btnConfirm and btnBack in the layout inflated just before.
     */
    private void initViews(){
        int etNameId = ResUtils.getId("etName", context);
        etName = (EditText) findViewById(etNameId);
        int etEmailId = ResUtils.getId("etEmail", context);
        etEmail = (EditText) findViewById(etEmailId);
        int btnConfirmId = ResUtils.getId("btnConfirm", context);
        findViewById(btnConfirmId).setOnClickListener(confirmClick);
        int backId = ResUtils.getId("btnBack", this);
        findViewById(backId).setOnClickListener(backClick);
    }

    private OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };


    private OnClickListener confirmClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = etName.getText().toString();
            String email = etEmail.getText().toString();
            // The first failing check decides the toast. For example, a valid name with email "a@"
            // reaches the isEmail check and shows the email-format message.
            if (name.equals("")||name==null) {
                String userNameCantBeNull = ResUtils.getString("useranme_cant_be_null", context);
                CommonUtils.showToast(context, userNameCantBeNull);
            } else if (name.length() > 16 || name.length() < 6) {
                String userNanmeLengthRange = ResUtils.getString("useranme_length_range", context);
                CommonUtils.showToast(context, userNanmeLengthRange);
            } else if (!StringUtils.checkAccount(name)){
                String userNameFormat = ResUtils.getString("useranme_format", context);
                CommonUtils.showToast(context, userNameFormat);
            } else if (email.equals("")||email==null){
                String emailCantBeNull = ResUtils.getString("email_cant_be_null",context);
                CommonUtils.showToast(context,emailCantBeNull);
            } else if (!StringUtils.isEmail(email)){
                String emailFormat = ResUtils.getString("email_format",context);
                CommonUtils.showToast(context,emailFormat);
            } else if (!NetUtils.checkConnected(context)){
                String no_network = ResUtils.getString("no_network",context);
                CommonUtils.showToast(context,no_network);
            } else{
                // myHandler dismisses this dialog once the worker sends its result.
                showLoadingDialog();
                new FindPasswrodThread(name,email).start();
            }
        }
    };

    /**
     * Carries the checked name and email, set in the constructor, so the request runs off the UI
     * thread.
     */
    class FindPasswrodThread extends Thread{
        String name,email;
        public FindPasswrodThread(String name, String email) {
            this.name = name;
            this.email = email;
        }

        @Override
        public void run() {
            super.run();
            // Unlike the change-password flow, the parameters are built from the plain name and
            // email with nothing encrypted.
            Map<String,String> parameMap = FindPasswordCons.getCons().getFindPasswordParames(context,name,email);
            String response = NetRequest.getRequest().PostByHttpClient(context, URLCons.URL_FIND_PASSWORD, parameMap);
            Message msg = new Message();
            // A null response becomes a server exception. Otherwise getRC chooses between success
            // and the server's failure message.
            if (response!=null){
                if (JsonUtils.getRC(response)){
                    msg.what = MSG_FIND_SUCCESS;
                }else{
                    msg.what = MSG_FIND_FAIL;
                    msg.obj = JsonUtils.getMsg(response);
                }
            }else{
                msg.what = MSG_SERVER_EXCEPTION;
            }
            // This is the only place the worker sends to the UI thread, with one message per run.
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Created on the main thread during activity construction, so handleMessage runs on the main
     * Looper.
     */
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the dialog closes on every outcome.
            dismissLoadingDialog();
            switch (msg.what) {

                case MSG_FIND_SUCCESS:
                    // Success only shows a toast; the screen stays open and nothing is saved
                    // locally.
                    String findPwdSuccess = ResUtils.getString("find_pwd_success", context);
                    CommonUtils.showToast(context,findPwdSuccess);
                    break;

                case MSG_FIND_FAIL:
                    // Holds the server's message string that the worker took from
                    // JsonUtils.getMsg.
                    String text = (String) msg.obj;
                    CommonUtils.showToast(context,text);
                    break;

                case MSG_SERVER_EXCEPTION:
                    String server_exception = ResUtils.getString("server_exception", context);
                    CommonUtils.showToast(context, server_exception);
                    break;
            }
        }
    };
}
