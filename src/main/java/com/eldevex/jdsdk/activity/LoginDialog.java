/*
 * Runs the SDK's sign-in screen: one activity layout holds five panels (phone registration,
 * account login, password recovery, customer service and an image-captcha step), and the code
 * moves between them by toggling their visibility. Each panel's views are looked up by resource
 * name and given listeners when the panel is shown. Button handlers check the input, call the HTTP
 * API asynchronously, parse the JSON reply and post view changes back to the main thread.
 * Registration and login are handed to RegisterHelper or LoginHelper together with the static
 * LoginListener and a progress dialog. Shared fields carry state between steps: msgActionKey from
 * a code request is sent back when the SMS code is checked, and actionKey ties an image captcha to
 * its answer.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eldevex.jdsdk.adapter.UserListAdapter;
import com.eldevex.jdsdk.helper.LoginHelper;
import com.eldevex.jdsdk.helper.RegisterHelper;
import com.eldevex.jdsdk.util.ActionKeyGenerator;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.InputStateManager;
import com.eldevex.jdsdk.util.InputValidator;
import com.eldevex.jdsdk.util.ManifestUtil;
import com.eldevex.jdsdk.util.OrientationUtils;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SendCodeTimer;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;
import com.eldevex.jdsdk.listener.InputStateListener;
import com.eldevex.jdsdk.listener.LoginListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every panel in the single content view that init() sets. The handlers below hide the
 * current panel and show the next one, so normally only one panel is visible at a time.
 */
public class LoginDialog extends Activity {
  /**
   * Static, so every instance shares it and it outlives the activity. showListPopupWindow reads
   * it; when it is empty, a toast is shown instead of the popup.
   */
  public static List<String> listUsername = new ArrayList<>();//用户列表
  /**
   * Set to the current activity in init(). Because it is static, it points at the instance that
   * was initialised most recently.
   */
  public static Activity Instance;
  /**
   * Static callback that is passed unchanged to every RegisterHelper and LoginHelper call in this
   * class.
   */
  public static LoginListener mLoginListener;//登录回调
  public static boolean isLogin = false;//是否已经登录
  public static boolean isRegist = false;//是否已经注册
  public static boolean isTheNew = false;//是否是新用户
  private Activity mActivity;
  private View register;//注册视图
  private View login;//登录视图
  private View findPwd;//找回密码视图
  private View customerService;//客服系统视图
  private View userRegister;//用户注册视图
  private Button btnMsgCode;//注册    获取短信验证码
  private Button btFindpwdCode;//找回密码    获取短信验证码
  private EditText etRegisterPhone;//注册     手机号
  private EditText etMsgCode;//注册    验证码
  private EditText etFindpwdCode;//找回密码    验证码
  private EditText etFindpwdPhone;//找回密码   手机号码
  private EditText etImgCode;//用户注册     图形验证码
  private EditText etUsername;//用户名
  private EditText etPassword;//密码
  private Button btLogin;//登陆按钮
  private Button btFind;//确定按钮
  private TextView tvForget;//忘记密码按钮
  private TextView tvContactService;//手机注册页面底部联系客服
  /**
   * Bound to the main looper, so the runnables that onFind posts from its HTTP callback update
   * views on the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private UserListAdapter loginUserAdapter;//适配器
  private ListPopupWindow listPopupWindow;//下拉弹窗
  private TextView tvDropDown;//下拉箭头
  /**
   * Read from the JDAppId manifest meta-data in init(). It is sent as game_id with the
   * registration, recovery and login requests built here.
   */
  private String game_id;//游戏ID
  /**
   * Read from the JDChannelId manifest meta-data in init(). It is sent as package_id alongside
   * game_id.
   */
  private String package_id;//渠道ID
  private TextView tvFindPwdBack;//找回密码界面 返回按钮
  private TextView tvServiceBack;//客服界面  返回按钮

  private TextView tvServiceKF;
  private TextView tvServiceTelPhone;
  private TextView tvVersionNumber;
  /**
   * kf and kf_phone are reloaded from SpUtils each time serviceView runs, so the values shown
   * always reflect what is stored at that moment.
   */
  private String kf;
  private String kf_phone;
  private TextView oneClickRegist;
  private ImageView imgCode;
  private Random random;
  /**
   * Taken from result.msg_action_key in a successful SMS-code or captcha reply and sent back as
   * msg_action_key when an SMS code is checked. A code request must therefore succeed before the
   * check is made. The registration and recovery flows both write this one field, so the latest
   * successful request wins.
   */
  private int msgActionKey;
  /**
   * Request code for the CALL_PHONE prompt. It differs from READ_PHONE_STATE (1001), which lets
   * onRequestPermissionsResult route each answer to the right branch.
   */
  private final int REQUEST_CODE_ASK_CALL_PHONE = 1002;
  /**
   * Replaced on every requestImgCode call. The captcha answer is submitted with the key of the
   * image loaded most recently, so refreshing the image changes the key that gets sent.
   */
  private String actionKey = "";
  /**
   * Records which panel the customer-service screen returns to: true means the phone registration
   * panel, false means the login panel. phoneRegistView and the login panel's two back links set
   * it to true; loginView sets it to false.
   */
  private boolean isBack = true;

  private String username;
  private String password;
  private String aesPassword;
  private String resultPassword;
  private String SDKScreenOrientation;

  //一键注册方法
  View.OnClickListener oneClickRegistration = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The dialog is created before the request and passed into RegisterHelper.registerAndLogin.
      // If 30 000 ms pass before the dialog is closed, its timeout listener shows a network toast.
      final CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
        @Override
        public void onTimeOut(CoolProgressBarDialog dialog) {
          ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
        }
      });

      RegisterHelper.registerAndLogin(mActivity, game_id, package_id, mLoginListener, dialog);
    }
  };

  //联系客服方法
  View.OnClickListener contactCustomerService = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Hides whichever panel isBack says the user came from, registration or login, then shows
      // the service panel. The assignments leave isBack at its current value, so onServiceBack
      // returns to that same panel.
      if (isBack) {
        isBack = true;
        register.setVisibility(View.GONE);
      } else {
        isBack = false;
        login.setVisibility(View.GONE);
      }
      customerService.setVisibility(View.VISIBLE);
      serviceView();
    }
  };
  //账号登录方法
  View.OnClickListener accountLogin = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Switches from registration to login and calls loginView, which rebinds the login views and
      // sets isBack to false.
      register.setVisibility(View.GONE);
      login.setVisibility(View.VISIBLE);
      loginView();
    }
  };

  private View.OnClickListener onGetMsgCode = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Local checks run first: an empty field or a number that InputValidator.isValidPhone
      // rejects stops here with a toast, and no request is sent.
      final String phone = etRegisterPhone.getText().toString();
      if (TextUtils.isEmpty(phone)) {
        ToastUtils.showShort(mActivity, "请输入手机号！");
      } else if (!InputValidator.isValidPhone(phone)) {
        ToastUtils.showShort(mActivity, "手机格式有误！");
      } else {
        // The reply is JSON with code and message. Code 1 carries result.msg_action_key, code
        // 11004 switches to the image-captcha panel, and any other code causes no change in the
        // UI.
        HttpUtils.getAsync("http://api.gamesdk.example/index.php?r=user/getphonekey&phone=" + phone, new HttpUtils.HttpCallback() {
          @Override
          public void onResult(String result) {
            Log.d("JDSDK", "直接获取短信验证码：" + result);
            try {
              JSONObject object = new JSONObject(result);
              final int code = object.getInt("code");
              final String message = object.getString("message");
              if (code == 1) {
                JSONObject jsonObject = object.getJSONObject("result");
                // Stored before the UI work is posted. phoneRegister later sends this key back
                // with the SMS code.
                msgActionKey = jsonObject.getInt("msg_action_key");
                // Android views may only be changed on the main thread, so the toast, the
                // countdown and the field lock are posted there.
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    // SendCodeTimer receives a 60 000 ms total and a 1 000 ms step for btnMsgCode.
                    new SendCodeTimer(LoginDialog.this, btnMsgCode, 60 * 1000, 1000).start();//倒计时
                    // Locks the phone field once a code has been sent. It is unlocked again only
                    // in phoneRegister's failure branch.
                    etRegisterPhone.setFocusable(false);
                    etRegisterPhone.setFocusableInTouchMode(false);
                  }
                });
              } else if (code == 11004){
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    register.setVisibility(View.GONE);
                    userRegister.setVisibility(View.VISIBLE);
                    // Binds the shared captcha panel to the registration flow: its back button
                    // returns to registration, and its success path restarts btnMsgCode's
                    // countdown.
                    initGetCodeView();
                  }
                });
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      }


    }
  };

  /**
   * 注册
   */
  private View.OnClickListener phoneRegister = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      final String phone = etRegisterPhone.getText().toString();
      String etCodeString = etMsgCode.getText().toString();
      if (TextUtils.isEmpty(phone)) {
        ToastUtils.showShort(mActivity, "请输入手机号！");
      } else if (!InputValidator.isValidPhone(phone)) {
        ToastUtils.showShort(mActivity, "手机格式有误！");
      } else if (TextUtils.isEmpty(etCodeString)) {
        ToastUtils.showShort(mActivity, "请输入短信验证码！");
      } else {
        // Sends the SMS code, the stored msgActionKey, the phone and auto_login=true, plus the app
        // and channel ids. Code 1 passes the phone to RegisterHelper.registerByPhone. Code 2 logs
        // in directly with the access_token from the reply. Any other code shows the server
        // message and unlocks the phone field.
        HttpUtils.getAsync("https://api.gamesdk.example/index.php?r=user/checkphonekey&code=" + etCodeString + "&msg_action_key=" + msgActionKey + "&phone=" + phone + "&auto_login=true&package_id=" + package_id + "&game_id=" + game_id, new HttpUtils.HttpCallback() {
          @Override
          public void onResult(final String result) {
            // Logs only whether a reply arrived, not its body, because a code-2 reply carries an
            // access token.
            Log.d("JDSDK", "校验短信验证码 result: " + (result == null ? "null" : "[redacted]"));
            try {
              JSONObject object = new JSONObject(result);
              final int code = object.getInt("code");
              final String message = object.getString("message");
              if (code == 1) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    final CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                      @Override
                      public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
                      }
                    });
                    RegisterHelper.registerByPhone(mActivity, phone, game_id, package_id, mLoginListener, dialog);
                  }
                });
              } else if (code == 2) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // The full reply text is passed on, and checkPhoneLogin extracts
                    // result.access_token from it.
                    checkPhoneLogin(result);
                  }
                });

              } else {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    ToastUtils.showShort(mActivity, message);
                    etRegisterPhone.setFocusableInTouchMode(true);
                    etRegisterPhone.setFocusable(true);
                    etRegisterPhone.requestFocus();
                  }
                });
              }
            } catch (JSONException e) {
              // If the reply is not valid JSON, or lacks code or message, the stack trace is
              // printed and the panel is left unchanged.
              e.printStackTrace();
            }
          }
        });

      }
    }
  };

  /**
   * 手机快速登录的方法，直接调用校验access_token
   */
  private void checkPhoneLogin(String result) {
    // Starts empty, so a reply without result.access_token falls through to ErrorHandler instead
    // of reaching LoginHelper.
    String accessToken = "";
    try {
      JSONObject object = new JSONObject(result);
      JSONObject jsonObject = object.getJSONObject("result");
      accessToken = jsonObject.getString("access_token");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Runs on the UI thread, because phoneRegister posts this call through runOnUiThread.
    final CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
      @Override
      public void onTimeOut(CoolProgressBarDialog dialog) {
        ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
      }
    });
    // A non-empty token is verified by LoginHelper.checkAccessToken with the shared listener.
    // Otherwise ErrorHandler receives the dialog and an empty JSONObject.
    if (!TextUtils.isEmpty(accessToken)) {
      LoginHelper.checkAccessToken(mActivity, accessToken, mLoginListener, dialog);
    } else {
      ErrorHandler.handleError(dialog, mActivity, new JSONObject());
    }

  }

  /**
   * 监听用户名和密码的输入状态
   */
  private void etCheck() {
    // Binds only while the login panel is visible. Both callers of loginView show that panel
    // first, so the check passes on those paths.
    if (login.getVisibility() == View.VISIBLE) {
      // InputBinder ties both fields to btLogin. The listener enables the button with the
      // jd_bt_true background when isFilled is true, and disables it with jd_bt_login otherwise.
      InputStateManager.InputBinder binder = new InputStateManager.InputBinder(btLogin);
      binder.bindEditTexts(etUsername, etPassword);

      InputStateManager.setListener(new InputStateListener() {
        @Override
        public void onInputStateChanged(boolean isFilled) {
          if (isFilled) {
            btLogin.setEnabled(true);
            btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_true"));
          } else {
            btLogin.setEnabled(false);
            btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_login"));
          }
        }
      });
    }
  }

  /**
   * 找回密码界面
   */
  private void findPwdView() {
    // Looks up the recovery views and sets their listeners on every call. mFindPwd calls this each
    // time the panel opens, and each call replaces the earlier click listeners.
    tvFindPwdBack = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_findpsd_back"));
    etFindpwdPhone = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "jd_et_findpwd_phone"));
    etFindpwdCode = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "jd_et_findpwd_code"));
    btFindpwdCode = (Button) findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_findpwd_code"));
    btFind = (Button) findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_find"));

    tvFindPwdBack.setOnClickListener(onFindPsdBack);

    btFindpwdCode.setOnClickListener(onGetCode);
    btFind.setOnClickListener(onFind);
  }

  /**
   * 找回密码   确定按钮
   */
  private View.OnClickListener onFind = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // matchingGetCodeEt returns true when the phone is missing or malformed, after showing a
      // toast. The request is built only when it returns false.
      if (!matchingGetCodeEt()) {
        String findPwdPhone = etFindpwdPhone.getText().toString();
        String findPwdCode = etFindpwdCode.getText().toString();
        if (findPwdCode.equals("")) {
          ToastUtils.showShort(LoginDialog.this, "请输入验证码");
        } else {
          // Sends the SMS code with msgActionKey from the last successful getCode or captcha
          // reply, so one of those must have run before this request.
          String url = "https://api.gamesdk.example/index.php?r=user/checkphonekeyForget" + "&code=" + findPwdCode + "&msg_action_key=" + msgActionKey + "&phone=" + findPwdPhone + "&package_id=" + package_id + "&game_id=" + game_id;
          // Shown before the request. The reply paths below either dismiss it or pass it to
          // ErrorHandler.
          final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog dialog) {
              ToastUtils.showShort(LoginDialog.this, "连接超时,请检查下网络!");
            }
          });
          HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {

              Log.d("JDSDK", "result：" + result);

              try {
                JSONObject object = new JSONObject(result);
                final String message = object.getString("message");
                final int code = object.getInt("code");
                if (code == 1) {
                  // On success, goes back to the login panel so the user can sign in with the
                  // credentials the toast says were sent to the phone.
                  mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      progressDialog.dismiss();
                      ToastUtils.showLong(LoginDialog.this, "账号及新密码已发送到手机，请确保手机畅通");
                      login.setVisibility(View.VISIBLE);
                      findPwd.setVisibility(View.GONE);
                    }
                  });
                } else {
                  mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      progressDialog.dismiss();
                      ToastUtils.showShort(LoginDialog.this, message);
                    }
                  });
                }
              } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure hands the open progress dialog to ErrorHandler along with an
                // empty JSONObject.
                ErrorHandler.handleError(progressDialog, LoginDialog.this, new JSONObject());
              }
            }
          });

        }


      }
    }
  };


  /**
   * 找回密码   获取短信验证码
   */
  private View.OnClickListener onGetCode = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Applies the same phone checks as onFind, then requests a recovery SMS code for the entered
      // number.
      if (!matchingGetCodeEt()) {
        String findPwdPhone = etFindpwdPhone.getText().toString();
        getCode(findPwdPhone);
      }
    }
  };

  /**
   * 获取验证码
   */
  private void getCode(String findPwdPhone) {
    // Mirrors onGetMsgCode for the recovery panel. Code 1 stores msg_action_key, starts
    // btFindpwdCode's countdown and locks the recovery phone field. Code 11004 opens the captcha
    // panel bound to recovery. Other codes and parse failures change nothing in the UI.
    HttpUtils.getAsync("http://api.gamesdk.example/index.php?r=user/getphonekey&phone=" + findPwdPhone, new HttpUtils.HttpCallback() {
      @Override
      public void onResult(String result) {
        Log.d("JDSDK", "直接获取短信验证码：" + result);
        try {
          JSONObject object = new JSONObject(result);
          final int code = object.getInt("code");
          final String message = object.getString("message");
          if (code == 1) {
            JSONObject jsonObject = object.getJSONObject("result");
            msgActionKey = jsonObject.getInt("msg_action_key");
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                new SendCodeTimer(LoginDialog.this, btFindpwdCode, 60 * 1000, 1000).start();//倒计时
                etFindpwdPhone.setFocusable(false);
                etFindpwdPhone.setFocusableInTouchMode(false);
              }
            });
          } else if (code == 11004){
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                findPwd.setVisibility(View.GONE);
                userRegister.setVisibility(View.VISIBLE);
                initFindPwdGetCodeView();
              }
            });
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }


  /**
   * 获取列表视图中item值
   */
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      // The position indexes listUsername directly. That is the same list handed to the adapter,
      // so row i shows listUsername.get(i).
      String s = listUsername.get(i);
      etUsername.setText(s);
      listPopupWindow.dismiss();
    }
  };

  /**
   * 展示PopWindow
   */
  private void showListPopupWindow() {
    // An empty list shows a toast. Otherwise a new adapter and popup are built on every call,
    // anchored under etUsername and modal so the popup takes touch focus while it is open.
    if (listUsername.size() == 0) {
      ToastUtils.showShort(this, "暂时没有用户，请前往注册！");
    } else {
      loginUserAdapter = new UserListAdapter(LoginDialog.this, listUsername);
      listPopupWindow = new ListPopupWindow(this);
      listPopupWindow.setAdapter(loginUserAdapter);
      listPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
      listPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
      listPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(ResourceUtils.getDrawableId(LoginDialog.this, "jd_drop_down")));
      listPopupWindow.setOnItemClickListener(onItemClickListener);
      listPopupWindow.setAnchorView(etUsername);
      listPopupWindow.setModal(true);
      listPopupWindow.show();
    }
  }

  /**
   * 小箭头处监听 主要功能是展示PopWindow
   */
  private View.OnTouchListener userList = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      Log.d("JDSDK", "motionEvent：" + motionEvent.getX());
      Log.d("JDSDK", "etUsername：" + etUsername.getWidth());
      Log.d("JDSDK", "tvDropDown：" + tvDropDown.getWidth());
      // Only a finger lifted over the right-hand strip, as wide as tvDropDown, opens the list.
      // Example: etUsername 600 px wide and tvDropDown 60 px give a threshold of 540. A release at
      // x = 560 opens the popup and consumes the event. A release at x = 300 returns false, and
      // the field handles the touch normally.
      if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() >= etUsername.getWidth() - tvDropDown.getWidth()) {
        showListPopupWindow();
        return true;
      }
      return false;
    }
  };

  private View.OnFocusChangeListener clearPwd = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      Log.d("JDSDK", "hasFocus:" + hasFocus);
      // Clears the password whenever the field gains focus. A password that loginView prefilled
      // from SpUtils is therefore wiped as soon as the user taps the field, and must be typed
      // again.
      if (hasFocus) {
        etPassword.setText("");
      }
    }
  };

  /**
   * 登录
   */
  private View.OnClickListener mOnLogin = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      final String username = etUsername.getText().toString();
      final String password = etPassword.getText().toString();

      // matchingLoginEt returns true for invalid input after showing its toast. Only valid input
      // creates the progress dialog and calls LoginHelper.
      if (!matchingLoginEt(username, password)) {
        final CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
          @Override
          public void onTimeOut(CoolProgressBarDialog dialog) {
            ToastUtils.showShort(mActivity, "连接超时,请检查下网络!");
          }
        });

        LoginHelper.loginAndSaveCredentials(mActivity, username, password, game_id, package_id, mLoginListener, dialog, true);
      }
    }
  };

  /**
   * 找回密码界面中返回按钮的监听
   */
  private View.OnClickListener onFindPsdBack = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Returns from recovery to login without rebinding the login views; they stay wired from the
      // loginView call that came before mFindPwd.
      login.setVisibility(View.VISIBLE);
      findPwd.setVisibility(View.GONE);
    }
  };

  private View.OnClickListener onCpQQ = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Copies whatever tvServiceKF currently shows, which includes the fallback text serviceView
      // sets when no value is stored.
      ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      cmb.setPrimaryClip(ClipData.newPlainText("label", tvServiceKF.getText()));
      ToastUtils.showShort(LoginDialog.this, "已复制到粘贴板。");
    }
  };

  /**
   * Dialling goes through requestPermission, which calls callPhone either directly or once the
   * CALL_PHONE prompt is granted.
   */
  private View.OnClickListener onCallPhone = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // 运行时权限处理
      requestPermission();

    }
  };

  /**
   * 唤起拨号器
   */
  private void callPhone() {
    // ACTION_CALL places the call without opening the dialer first, which is why the CALL_PHONE
    // permission from requestPermission is needed. The number is the text currently in
    // tvServiceTelPhone.
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_CALL);
    intent.setData(Uri.parse("tel:" + tvServiceTelPhone.getText().toString()));
    startActivity(intent);
  }

  /**
   * 客服界面 返回按钮
   */
  private View.OnClickListener onServiceBack = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Reverses contactCustomerService: when isBack is true, registration is shown again; when
      // false, login is shown. isBack keeps its value.
      if (isBack) {
        register.setVisibility(View.VISIBLE);
        customerService.setVisibility(View.GONE);
        isBack = true;
      } else {
        login.setVisibility(View.VISIBLE);
        customerService.setVisibility(View.GONE);
        isBack = false;
      }
    }
  };

  /**
   * 找回密码按钮的监听
   */
  private View.OnClickListener mFindPwd = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Opens recovery from the login panel. findPwdView looks up and binds the recovery views
      // each time this runs.
      login.setVisibility(View.GONE);
      findPwd.setVisibility(View.VISIBLE);
      findPwdView();
    }
  };


  /**
   * 初始化参数
   */
  private void init() {

    // Must come before any view lookup, because every panel's views are found in this layout.
    setContentView(ResourceUtils.getLayoutId(LoginDialog.this, "jd_login_dialog"));
    // Defaults to true, which leaves the registration panel showing. An extra of false opens
    // straight on the login panel instead.
    boolean islogin = getIntent().getBooleanExtra("isLogin", true);
    // Instance and mActivity are set before initView, because the view lookups pass mActivity to
    // ResourceUtils.
    Instance = this;
    mActivity = this;
    game_id = ManifestUtil.getMetaData(LoginDialog.this, "JDAppId");
    package_id = ManifestUtil.getMetaData(LoginDialog.this, "JDChannelId");
    initView();

    if (!islogin) {
      register.setVisibility(View.GONE);
      login.setVisibility(View.VISIBLE);
      loginView();
    }
  }

  /**
   * 加载界面
   */
  private void initView() {
    // Only the registration panel gets its listeners here; the other panels are wired when they
    // are opened.
    register = findViewById(ResourceUtils.getViewId(mActivity, "jd_regist"));
    login = findViewById(ResourceUtils.getViewId(mActivity, "jd_login"));
    findPwd = findViewById(ResourceUtils.getViewId(mActivity, "jd_findpwd"));
    customerService = findViewById(ResourceUtils.getViewId(mActivity, "jd_servie"));
    userRegister = findViewById(ResourceUtils.getViewId(mActivity, "jd_user_register"));
    phoneRegistView();
  }


  /**
   * 登录视图
   */
  private void loginView() {
    // Looks up and rebinds the login panel on every call. etCheck must run after btLogin,
    // etUsername and etPassword are found, since it uses all three.
    etUsername = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "jd_et_login_username"));
    etPassword = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "jd_et_login_password"));
    btLogin = (Button) findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_login"));

    tvDropDown = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_login_drop_down"));
    tvForget = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_login_forget"));
    etCheck();

    // Prefills only when the stored username and password are both non-empty. If just one is
    // stored, both fields are left as they are.
    String username = SpUtils.getInstance(mActivity).getString("username");
    String password = SpUtils.getInstance(mActivity).getString("password");
    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
      etUsername.setText(username);
      etPassword.setText(password);
    }

    etUsername.setOnTouchListener(userList);
    etPassword.setOnFocusChangeListener(clearPwd);
    btLogin.setOnClickListener(mOnLogin);
    tvForget.setOnClickListener(mFindPwd);
    // Marks login as the panel that the customer-service screen returns to.
    isBack = false;
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_customerservice")).setOnClickListener(contactCustomerService);

    // Both this back link and the account-registration link below return to the registration panel
    // and set isBack to true.
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_login_back")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        login.setVisibility(View.GONE);
        register.setVisibility(View.VISIBLE);
        isBack = true;
      }
    });
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_account_number_register")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        login.setVisibility(View.GONE);
        register.setVisibility(View.VISIBLE);
        isBack = true;
      }
    });
  }

  private boolean matchingEt() {
    if (username.length() == 0) {
      ToastUtils.showShort(LoginDialog.this, "请输入账号！");
      return true;
    }
    if (username.length() < 6) {
      ToastUtils.showShort(LoginDialog.this, "账号不能小于6位！");
      return true;
    }
    if (username.length() > 15) {
      ToastUtils.showShort(LoginDialog.this, "账号不能大于15位！");
      return true;
    }
    if (password.length() == 0) {
      ToastUtils.showShort(LoginDialog.this, "请输入密码！");
      return true;
    }
    if (password.length() < 6) {
      ToastUtils.showShort(LoginDialog.this, "密码不能小于6位！");
      return true;
    }
    if (password.length() > 30) {
      ToastUtils.showShort(LoginDialog.this, "密码不能大于30位！");
      return true;
    }
    if (resultPassword.length() == 0) {
      ToastUtils.showShort(LoginDialog.this, "请输入确认密码！");
      return true;
    }
    if (!password.equals(resultPassword)) {
      ToastUtils.showShort(LoginDialog.this, "密码和确认密码不相同！");
      return true;
    }
    if (password.equals(username)) {
      ToastUtils.showShort(LoginDialog.this, "账号和密码不能相同！");
      return true;
    }
    if (!InputValidator.isUsernameFormat(username)) {
      ToastUtils.showShort(LoginDialog.this, "账号只能输入字母和数字！");
      return true;
    }
    if (!InputValidator.isPasswordFormat(password)) {
      ToastUtils.showShort(LoginDialog.this, "密码只能输入字母和数字！");
      return true;
    }
    return false;
  }


  /**
   * Returns true when the recovery phone is empty or fails InputValidator.isValidPhone, after
   * showing the matching toast. False means the number may be sent.
   */
  private boolean matchingGetCodeEt() {

    String findPwdPhone = etFindpwdPhone.getText().toString();
    if (findPwdPhone.length() == 0) {
      ToastUtils.showShort(LoginDialog.this, "请输入手机号！");
      return true;
    }
    if (!InputValidator.isValidPhone(findPwdPhone)) {
      ToastUtils.showShort(LoginDialog.this, "手机格式有误！");
      return true;
    }

    return false;
  }

  /**
   * Returns true at the first failed rule, after showing its toast, and false when every rule
   * passes. The rules, in order: the username must be 6–15 characters, the password 6–30, the two
   * must differ, and both must pass the InputValidator format checks. Example: username "abc12" (5
   * characters) fails the minimum and returns before the password is looked at. "player01" with
   * password "player01" passes every length check but fails the equality rule.
   */
  private boolean matchingLoginEt(String username, String password) {
    if (username.length() == 0) {
      ToastUtils.showShort(LoginDialog.this, "请输入账号！");
      return true;
    }
    if (username.length() < 6) {
      ToastUtils.showShort(LoginDialog.this, "账号不能小于6位！");
      return true;
    }
    if (username.length() > 15) {
      ToastUtils.showShort(LoginDialog.this, "账号不能大于15位！");
      return true;
    }
    if (password.length() == 0) {
      ToastUtils.showShort(LoginDialog.this, "请输入密码！");
      return true;
    }
    if (password.length() < 6) {
      ToastUtils.showShort(LoginDialog.this, "密码不能小于6位！");
      return true;
    }
    if (password.length() > 30) {
      ToastUtils.showShort(LoginDialog.this, "密码不能大于30位！");
      return true;
    }
    if (password.equals(username)) {
      ToastUtils.showShort(LoginDialog.this, "账号和密码不能相同！");
      return true;
    }
    if (!InputValidator.isUsernameFormat(username)) {
      ToastUtils.showShort(LoginDialog.this, "账号只能输入字母和数字！");
      return true;
    }
    if (!InputValidator.isPasswordFormat(password)) {
      ToastUtils.showShort(LoginDialog.this, "密码只能输入字母和数字！");
      return true;
    }
    return false;
  }

  /**
   * 获取版本号
   *
   * @param context 上下文
   * @return 当前应用的版本号
   */
  public static String getVerName(Context context) {
    // Returns the empty string when the package manager cannot find this app's own package, after
    // printing the stack trace.
    String verName = "";
    try {
      verName = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return verName;
  }

  /**
   * 客服页面
   */

  private void serviceView() {
    // Reloads kf and kf_phone from SpUtils each time the panel opens. When either is empty,
    // fallback text is shown instead, so the copy and call actions always have text to act on.
    kf = SpUtils.getInstance(mActivity).getString("kf");
    kf_phone = SpUtils.getInstance(mActivity).getString("kf_phone");
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_service_back")).setOnClickListener(onServiceBack);

    tvServiceKF = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_qq"));
    tvServiceTelPhone = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_service_telphone"));

    tvVersionNumber = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_version_number"));

    if (TextUtils.isEmpty(kf)) {
      tvServiceKF.setText("123456789");
    } else {
      tvServiceKF.setText(kf);
    }

    if (TextUtils.isEmpty(kf_phone)) {
      tvServiceTelPhone.setText("020-55501234");
    } else {
      tvServiceTelPhone.setText(kf_phone);
    }

    tvServiceTelPhone.setOnClickListener(onCallPhone);
    tvServiceKF.setOnClickListener(onCpQQ);
    // Shows the label prefix followed by getVerName's result, so the prefix alone appears if the
    // version lookup fails.
    tvVersionNumber.setText("当前版本号：" + getVerName(mActivity));


  }

  /**
   * 注册页面
   */
  private void phoneRegistView() {
    // Wires the registration panel. It also sets isBack to true, so the customer-service screen
    // returns here.
    etRegisterPhone = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "et_register_phone"));
    etMsgCode = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "jd_et_msg_code"));
    btnMsgCode = (Button) findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_find_msgCode"));

    btnMsgCode.setOnClickListener(onGetMsgCode);

    findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_phone_register")).setOnClickListener(phoneRegister);

    oneClickRegist = (TextView) findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_one_click_registration"));
    oneClickRegist.setOnClickListener(oneClickRegistration);


    //没有光传感器时隐藏一键注册
    if (!hasLightSensor(this)) {
      // INVISIBLE keeps the link's layout space, so the rest of the panel does not move when the
      // link is hidden on devices without a light sensor.
      oneClickRegist.setVisibility(View.INVISIBLE);
    }
    isBack = true;
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_contact_customer_service")).setOnClickListener(contactCustomerService);
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_account_login")).setOnClickListener(accountLogin);
  }


  /**
   * Asks SensorManager for the default TYPE_LIGHT sensor. A null result means none is present and
   * returns false.
   */
  public boolean hasLightSensor(Context context) {
    //获取传感器管理器的实例
    SensorManager sensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);//获取指定类型的传感器
    if (sensor == null) {
      Log.i("", "光传感器判定为false");
      return false;
    } else {
      Log.i("", "光传感器判定为true");
      return true;
    }
  }

  /**
   * Creates the Random on first use. The new actionKey is ActionKeyGenerator.generate() with
   * nextInt(99), a number from 0 to 98, appended as decimal text. The image URL carries that key,
   * and Glide loads the image into imgCode, which one of the captcha init methods must already
   * have looked up.
   */
  private void requestImgCode() {
    if (random == null) {
      random = new Random();
    }
    actionKey = ActionKeyGenerator.generate() + random.nextInt(99);
    String img = "http://api.gamesdk.example/index.php?r=user/gemkeys&action_key=" + actionKey;
    Glide.with(mActivity).load(img).fitCenter().into(imgCode);
  }

  /**
   * 找回密码验证码界面
   */
  private void initFindPwdGetCodeView() {
    // Binds the shared captcha panel to recovery: back returns to findPwd, submit reads
    // etFindpwdPhone, and success restarts btFindpwdCode's countdown. initGetCodeView sets
    // listeners on the same views for registration, so the panel follows whichever of the two
    // methods ran last.
    etImgCode = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "et_img_code"));
    imgCode = (ImageView) findViewById(ResourceUtils.getViewId(mActivity, "img_code"));
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_code_back")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        findPwd.setVisibility(View.VISIBLE);
        userRegister.setVisibility(View.GONE);
      }
    });
    findViewById(ResourceUtils.getViewId(mActivity, "layout_getCode")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestImgCode();
      }
    });
    findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_submission_code")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String phone = etFindpwdPhone.getText().toString();
        String code = etImgCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
          ToastUtils.showShort(mActivity, "请输入手机号！");
        } else if (!InputValidator.isValidPhone(phone)) {
          ToastUtils.showShort(mActivity, "手机格式有误！");
        } else if (TextUtils.isEmpty(code)) {
          ToastUtils.showShort(mActivity, "请输入验证码！");
        } else {
          // Submits the phone, the typed image code and the actionKey of the image loaded last.
          // Code 1 stores msg_action_key for onFind and returns to the recovery panel. Any other
          // code shows a generic error toast and keeps the current image, which the user can
          // refresh through layout_getCode.
          HttpUtils.getAsync(("http://api.gamesdk.example/index.php?r=user/phonekey&phone=" + phone + "&code=" + code + "&action_key=" + actionKey), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(final String result) {
              try {
                JSONObject object = new JSONObject(result);
                final int code = object.getInt("code");
                final String message = object.getString("message");
                if (code == 1) {
                  JSONObject jsonObject = object.getJSONObject("result");
                  msgActionKey = jsonObject.getInt("msg_action_key");
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      findPwd.setVisibility(View.VISIBLE);
                      userRegister.setVisibility(View.GONE);
                      new SendCodeTimer(LoginDialog.this, btFindpwdCode, 60 * 1000, 1000).start();//倒计时
                      Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      ToastUtils.showShort(mActivity, "验证码错误！");
                    }
                  });
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    });
    // Loads the first image, so the panel opens with a captcha and a matching actionKey.
    requestImgCode();
  }

  /**
   * 注册验证码界面
   */
  private void initGetCodeView() {
    // The registration counterpart of initFindPwdGetCodeView: back returns to the registration
    // panel, submit reads etRegisterPhone, and success restarts btnMsgCode's countdown.
    etImgCode = (EditText) findViewById(ResourceUtils.getViewId(mActivity, "et_img_code"));
    imgCode = (ImageView) findViewById(ResourceUtils.getViewId(mActivity, "img_code"));
    findViewById(ResourceUtils.getViewId(mActivity, "jd_tv_code_back")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        register.setVisibility(View.VISIBLE);
        userRegister.setVisibility(View.GONE);
      }
    });
    findViewById(ResourceUtils.getViewId(mActivity, "layout_getCode")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestImgCode();
      }
    });
    findViewById(ResourceUtils.getViewId(mActivity, "jd_bt_submission_code")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String phone = etRegisterPhone.getText().toString();
        String code = etImgCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
          ToastUtils.showShort(mActivity, "请输入手机号！");
        } else if (!InputValidator.isValidPhone(phone)) {
          ToastUtils.showShort(mActivity, "手机格式有误！");
        } else if (TextUtils.isEmpty(code)) {
          ToastUtils.showShort(mActivity, "请输入验证码！");
        } else {
          HttpUtils.getAsync(("http://api.gamesdk.example/index.php?r=user/phonekey&phone=" + phone + "&code=" + code + "&action_key=" + actionKey), new HttpUtils.HttpCallback() {
            @Override
            public void onResult(final String result) {
              try {
                JSONObject object = new JSONObject(result);
                final int code = object.getInt("code");
                final String message = object.getString("message");
                if (code == 1) {
                  JSONObject jsonObject = object.getJSONObject("result");
                  // Stored for phoneRegister, which sends it back with the SMS code.
                  msgActionKey = jsonObject.getInt("msg_action_key");
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      register.setVisibility(View.VISIBLE);
                      userRegister.setVisibility(View.GONE);
                      new SendCodeTimer(LoginDialog.this, btnMsgCode, 60 * 1000, 1000).start();//倒计时
                      Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      ToastUtils.showShort(mActivity, "验证码错误！");
                    }
                  });
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    });
    // Loads the first captcha image together with its actionKey.
    requestImgCode();
  }

  /**
   * Below API 23, permissions are granted at install time, so the call goes straight through. From
   * API 23 on, a missing CALL_PHONE grant triggers a prompt, and the call continues in
   * onRequestPermissionsResult.
   */
  private void requestPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this,
          android.Manifest.permission.CALL_PHONE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
      } else {
        callPhone();
      }
    } else {
      callPhone();
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Routes each answer by its request code. READ_PHONE_STATE runs init() whether granted or
    // denied, because onCreate deferred it; the screen therefore still loads after a refusal.
    // CALL_PHONE dials only when granted. An empty grantResults, as happens when the prompt is
    // interrupted, fails the length check and counts as a denial.
    switch (requestCode) {
      case READ_PHONE_STATE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          init();
        } else {
          Toast.makeText(this, "READ_PHONE_STATE Denied", Toast.LENGTH_SHORT).show();
          init();
        }
        break;
      case REQUEST_CODE_ASK_CALL_PHONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          callPhone();
        } else {
          Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Request code for onCreate's phone-state prompt, matched in onRequestPermissionsResult.
   */
  private final int READ_PHONE_STATE = 1001;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Orientation is applied before the permission check, so it takes effect whether init() runs
    // now or after the prompt.
    OrientationUtils.applyOrientation(this);


    // On API 23 and above without READ_PHONE_STATE, init() is deferred to
    // onRequestPermissionsResult. Until then no layout is set and the view fields stay null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);

    } else {
      init();
    }

  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Returns false for every key release without calling super, so releases are reported as
    // unhandled.
    return false;
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is passed to the default handler; every other key press returns false.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);

    }
    return false;
  }


  @Override
  protected void onRestart() {
    super.onRestart();
    Log.d("JDSDK", "onRestart");
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d("JDSDK", "onStart");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("JDSDK", "onResume");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d("JDSDK", "onPause");
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d("JDSDK", "onStop");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    Log.d("JDSDK", "onDestroy");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d("JDSDK", "onNewIntent");
  }
}
