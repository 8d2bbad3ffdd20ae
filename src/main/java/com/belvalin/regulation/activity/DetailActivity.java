/*
 * Shows one law. onCreate binds the three text views first, because the request callbacks write to
 * them, and then getLawDetail posts the id from the "lawId" extra as a JSON body through the
 * shared ApiManager client. The call runs on an io thread and its result comes back on the main
 * thread. A reply with data goes to showLaw, which sets the name, builds the facts block through
 * appendInfo and sets the content; a reply without data, or any error, shows a toast instead. The
 * subscription is stored in disposable so onDestroy can cancel it.
 */
package com.belvalin.regulation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belvalin.regulation.R;
import com.belvalin.regulation.models.LawDetail;
import com.belvalin.regulation.models.LawDetailRes;
import com.belvalin.regulation.service.ApiManager;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 法律法规详情: loads one law by the "lawId" extra and shows its name, facts and content.
 */
public class DetailActivity extends AppCompatActivity {

    private TextView tvLawName;
    private TextView tvLawInfo;
    private TextView tvLawContent;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        tvLawName = findViewById(R.id.tvLawName);
        tvLawInfo = findViewById(R.id.tvLawInfo);
        tvLawContent = findViewById(R.id.tvLawContent);

        // A missing extra gives null here, which getLawDetail sends as an empty id.
        getLawDetail(getIntent().getStringExtra("lawId"));
    }

    private void getLawDetail(String lawId) {
        // Builds the client on first use; the empty string makes init fall back to the
        // api_base_url resource.
        if (null == ApiManager.webApi) {
            ApiManager.getInstance().init("");
        }
        // Gson escapes the id, so any characters in it keep the body valid JSON.
        JsonObject json = new JsonObject();
        // Gson would store a null String as JSON null, so the ternary sends "" instead and the id
        // is always a string.
        json.addProperty("id", lawId == null ? "" : lawId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

        // The io scheduler keeps the network call off the main thread; observeOn moves both
        // callbacks back to it, which the view and Toast calls need.
        disposable = ApiManager.webApi.apiGetLawsDetailById(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LawDetailRes>() {
                    @Override
                    public void accept(LawDetailRes lawDetailRes) throws Exception {
                        // Only the presence of data decides the outcome; the status field is not
                        // read.
                        if (lawDetailRes.getData() != null) {
                            showLaw(lawDetailRes.getData());
                        } else {
                            Toast.makeText(DetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Without this error consumer, RxJava would pass a failed request to its
                        // global error handler instead of showing the toast.
                        throwable.printStackTrace();
                        Toast.makeText(DetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLaw(LawDetail law) {
        tvLawName.setText(law.getLawName());

        // Only non-empty facts become lines, joined by newlines. For example, if only pubWord "A"
        // and timeValidValue "B" are set, the text is "发文字号：A\n时效性：B", with no blank lines.
        StringBuilder info = new StringBuilder();
        appendInfo(info, "发布部门", law.getPubDepartValue());
        appendInfo(info, "发文字号", law.getPubWord());
        appendInfo(info, "发布日期", law.getPubTime());
        appendInfo(info, "实施日期", law.getStartTime());
        appendInfo(info, "时效性", law.getTimeValidValue());
        appendInfo(info, "效力级别", law.getValidLevel());
        appendInfo(info, "法规类别", law.getLawTypeValue());
        tvLawInfo.setText(info.toString());

        tvLawContent.setText(law.getContent());
    }

    /**
     * Adds one "label：value" line, skipping empty values.
     */
    private void appendInfo(StringBuilder info, String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The newline goes before every line but the first, so there is never a leading or
        // trailing break.
        if (info.length() > 0) {
            info.append('\n');
        }
        info.append(label).append("：").append(value);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending request so its callback does not touch a finished activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
