/*
 * Runs a help screen with four panels in one layout: a searchable question list, a
 * question-and-answer detail, a complaint web page and a service web page. onCreate reads the
 * saved token before the three init methods, because both web page URLs append it as access_token.
 * Click listeners swap which panel is visible and set the title, and the back label restores the
 * list panel. The question list is fetched asynchronously and filled on the UI thread. The
 * complaint web view also receives the permission and activity results for its camera and file
 * uploads.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.jdsdk.adapter.QuestionAdapter;
import com.eldevex.jdsdk.bean.HelpQuestions;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.OrientationUtils;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.widget.ProgressWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends Activity {
    private WebView wvCallservice; // 客服界面的WebView
    private ProgressWebView wvCenterHelp; // 申诉界面的WebView
    private View rlCallservice; // 客服界面
    private View llCallserciceHelp; // 客服中心界面
    private View llComplaint; // 申诉界面
    private View llQuestionandanswer; // 问答列表界面
    private Button btCallservice; // 客服界面的组件
    private Button btComplaint;
    private Button btCallservice2;
    private TextView tvServiceBack;
    private TextView tvServiceQuestion;
    private TextView tvServiceAnswer;
    private SearchView callserviceSearch;
    private TextView tvCallserviceClose;
    private TextView tvCallserviceTitle;
    private ListView callserviceQue;
    private QuestionAdapter adapter;
    private List<HelpQuestions.QuestionItem> questions;
    private String access_token;
    /**
     * Shared by the fetch loop, which points it at each new item, and by the item click, which
     * sets it to the tapped item; only the click's value is read afterwards.
     */
    private HelpQuestions.QuestionItem questionListBean = null;

    /**
     * 问答项的监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Swaps the list panel for the detail panel. The detail text views are looked up on
            // every click, and the item is read from the adapter at the clicked position.
            llCallserciceHelp.setVisibility(View.GONE);
            llQuestionandanswer.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            tvServiceQuestion = findViewById(ResourceUtils.getId(CustomerServiceActivity.this, "jd_tv_service_question"));
            tvServiceAnswer = findViewById(ResourceUtils.getId(CustomerServiceActivity.this, "jd_tv_service_answer"));
            questionListBean = (HelpQuestions.QuestionItem) adapter.getItem(i);
            tvServiceQuestion.setText(questionListBean.getQuestion());
            tvServiceAnswer.setText(questionListBean.getAnswer());
        }
    };

    /**
     * 问答列表的监听器
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling; the submit
            // button is disabled in initView anyway.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Each text change refilters the adapter with the full current text, so typing "a"
            // then "ab" runs two filters.
            adapter.getFilter().filter(s);
            return false;
        }
    };

    /**
     * 关闭客服中心界面的监听器
     */
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * 申诉界面进入客服界面的监听器
     */
    private View.OnClickListener onComplaintGoToService = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Only swaps the complaint panel for the service panel; the title and back label keep
            // the state set when the complaint panel was opened.
            llComplaint.setVisibility(View.GONE);
            rlCallservice.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 进入申诉界面的监听器
     */
    private View.OnClickListener onGoToComplaint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Showing the back label lets onBack return to the list panel.
            llCallserciceHelp.setVisibility(View.GONE);
            llComplaint.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this, "jd_bt_complaint"));
        }
    };

    /**
     * 客服中心进入客服界面的监听器
     */
    private View.OnClickListener onGoToCallService = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            llCallserciceHelp.setVisibility(View.GONE);
            rlCallservice.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this, "jd_tv_service_title"));
        }
    };

    @Override
    public void onBackPressed() {
        // Back always closes the whole activity rather than stepping back one panel; the back
        // label's onBack is the in-screen way back.
        super.onBackPressed();
        finish();
    }

    /**
     * 返回按钮的监听器
     */
    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Restores the start state: only the list panel is shown, the back label is hidden and
            // the help title is put back.
            llCallserciceHelp.setVisibility(View.VISIBLE);
            rlCallservice.setVisibility(View.GONE);
            llQuestionandanswer.setVisibility(View.GONE);
            llComplaint.setVisibility(View.GONE);
            tvServiceBack.setVisibility(View.GONE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this, "jd_tv_usercenter_help"));
        }
    };

    /**
     * 获取问答
     */
    private void initView() {
        // The adapter wraps the same list object that the fetch callback later fills, so adding to
        // questions and calling notifyDataSetChanged is enough to show the rows.
        questions = new ArrayList<>();
        adapter = new QuestionAdapter(this, questions);
        String url = "http://api.service.example/custom/question_list.php";
        // The request starts before the views are looked up. Rows reach the adapter only through
        // runOnUiThread, and the adapter is attached to the list later in this method.
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                Log.d("JDSDK", "result：" + result);
                try {
                    // Expects an object holding a question_list array of objects with question and
                    // answer strings. A non-JSON body or a missing key throws JSONException, which
                    // is printed. Because loaded is handed over only after the loop, one bad entry
                    // discards every entry, and the list stays empty.
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("question_list");
                    // 列表只在主线程上填入，适配器随即刷新
                    final List<HelpQuestions.QuestionItem> loaded = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        questionListBean = new HelpQuestions.QuestionItem();
                        JSONObject jObject = array.getJSONObject(i);
                        String question = jObject.getString("question");
                        String answer = jObject.getString("answer");
                        // The item can be added before its fields are set, because the list holds
                        // the same object that the next two lines fill in.
                        loaded.add(questionListBean);
                        questionListBean.setQuestion(question);
                        questionListBean.setAnswer(answer);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            questions.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        tvServiceBack = findViewById(ResourceUtils.getId(this, "jd_tv_callservice_back"));
        tvCallserviceClose = findViewById(ResourceUtils.getId(this, "jd_tv_callservice_close"));
        tvCallserviceTitle = findViewById(ResourceUtils.getId(this, "jd_tv_callservice_title"));
        btCallservice = findViewById(ResourceUtils.getId(this, "jd_bt_callservice"));
        btComplaint = findViewById(ResourceUtils.getId(this, "jd_bt_complaint"));
        llCallserciceHelp = findViewById(ResourceUtils.getId(this, "jd_ll_callsercice_help"));
        llComplaint = findViewById(ResourceUtils.getId(this, "jd_ll_complaint"));
        rlCallservice = findViewById(ResourceUtils.getId(this, "jd_rl_callservice"));
        llQuestionandanswer = findViewById(ResourceUtils.getId(this, "ll_questionandanswer"));
        wvCallservice = findViewById(ResourceUtils.getId(this, "jd_wv_callservice"));
        callserviceSearch = findViewById(ResourceUtils.getId(this, "jd_callservice_search"));
        callserviceQue = findViewById(ResourceUtils.getId(this, "jd_callservice_que"));

        // 设置搜索框背景为透明色
        callserviceSearchView();

        tvCallserviceClose.setOnClickListener(onClose);
        btCallservice.setOnClickListener(onGoToCallService);
        btComplaint.setOnClickListener(onGoToComplaint);
        callserviceQue.setAdapter(adapter);
        callserviceSearch.setOnQueryTextListener(onQueryTextListener);
        // Submitting is turned off; filtering is driven only by text changes.
        callserviceSearch.setSubmitButtonEnabled(false);
        callserviceQue.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 申诉界面
     */
    private void initComplaint() {
        btCallservice2 = findViewById(ResourceUtils.getId(this, "jd_bt_callservice2"));
        wvCenterHelp = findViewById(ResourceUtils.getId(this, "jd_wv_appeal"));
        // The token is appended as is, without URL encoding.
        final String appealUrl = "https://api.service.example/custom/appeal/shensu.html" + "?access_token=" + access_token;
        // Every link the appeal page follows loads in this same web view instead of leaving the
        // app.
        wvCenterHelp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvCenterHelp.loadUrl(appealUrl);
        btCallservice2.setOnClickListener(onComplaintGoToService);
    }

    /**
     * 客服界面
     */
    private void initServiceView() {
        // Looks up the same view that initView already stored in this field.
        wvCallservice = findViewById(ResourceUtils.getId(this, "jd_wv_callservice"));
        WebSettings webSettings = wvCallservice.getSettings();
        // 设置与JS交互的权限
        webSettings.setJavaScriptEnabled(true);
        // A plain WebChromeClient is installed so the page's browser callbacks get default
        // handling.
        wvCallservice.setWebChromeClient(new WebChromeClient());
        // The same token query as the appeal page, and likewise not encoded.
        final String serviceUrl = "https://api.service.example/custom/rgkf.php" + "?access_token=" + access_token;

        wvCallservice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvCallservice.loadUrl(serviceUrl);
        // The back label gets its listener here, so it works only after initServiceView, which
        // onCreate always runs last.
        tvServiceBack.setOnClickListener(onBack);
    }

    /**
     * 设置搜索框背景为透明色
     */
    private void callserviceSearchView() {
        // Everything here is skipped if the layout has no search view.
        if (callserviceSearch != null) {
            // 获得该类的类类型
            Class<?> argClass = callserviceSearch.getClass();
            // Reads SearchView's private mSearchPlate field by reflection. Any failure, such as
            // the field not existing, is printed and the background is left as it was, while the
            // text styling below still runs.
            try {
                // 获得他的属性
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                // 将属性设置为可操作的
                ownField.setAccessible(true);
                View mView = (View) ownField.get(callserviceSearch);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Framework ids are resolved by name at run time to reach the inner text field and the
            // magnifier icon.
            int id = callserviceSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            int idIc = callserviceSearch.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
            TextView tvSearch = callserviceSearch.findViewById(id);
            ImageView ivSearch = callserviceSearch.findViewById(idIc);
            // The query text is set to 14sp and black, with a black hint and a black tint on the
            // icon.
            tvSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvSearch.setTextColor(Color.BLACK);
            tvSearch.setHintTextColor(Color.parseColor("#000000"));
            ivSearch.setColorFilter(Color.BLACK);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.applyOrientation(this);
        // requestWindowFeature has to come before setContentView; the platform throws if the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayout(this, "jd_usercenter_service"));
        // Read before the init methods because initComplaint and initServiceView both put it into
        // their URLs.
        access_token = SpUtils.getInstance(this).getString("token");
        initView();
        initComplaint();
        initServiceView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a grant for request code 3, control passes to the appeal web view's camera launch.
        // Any other outcome, including other request codes, shows the storage-permission toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断权限是否已经授予
        if (requestCode == 3 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            wvCenterHelp.launchCamera();
        } else {
            Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "requestCode=" + requestCode);
        // With an OK result, code 1 delivers a camera result with no URI, and code 2 delivers the
        // chosen file's URI when the returned intent carries one.
        if (resultCode == RESULT_OK) {
            // 拍照上传
            if (requestCode == 1) {
                wvCenterHelp.deliverResult(true, null);
                // 选择文件上传
            } else if (requestCode == 2) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        wvCenterHelp.deliverResult(false, uri);
                    } else {
                        Toast.makeText(this, "获取数据为空", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }

        // Any non-OK result, such as the user backing out, cancels the appeal web view's pending
        // callbacks.
        if (resultCode != RESULT_OK) {
            wvCenterHelp.cancelCallbacks();
        }
    }
}
