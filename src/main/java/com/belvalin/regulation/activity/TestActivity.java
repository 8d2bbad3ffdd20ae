/*
 * Fetches law dictionary data and law lists from a web API, stores them in a local database, reads
 * them back, and shows laws in a swipe-menu list. Each request runs on an RxJava IO thread and
 * delivers results on the main thread, while a shared progress dialog stays up until success or
 * error dismisses it. The first button downloads four dictionary categories, flattens them into
 * DicModel entries in dicDatasList and inserts that list. The second button reads the dictionary
 * table back into the same list. lawsList is shared by reference with the adapter, so rows
 * appended to it appear after notifyDataSetChanged.
 */
package com.belvalin.regulation.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.belvalin.regulation.R;
import com.belvalin.regulation.models.LawDicData;
import com.belvalin.regulation.models.QueryLaw;
import com.belvalin.regulation.models.QueryLawRes;
import com.belvalin.regulation.service.ApiManager;
import com.belvalin.regulation.utils.MyProgressDialog;
import com.belvalin.regulation.utils.database.DataBaseOperator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TestActivity extends AppCompatActivity {

    private LinearLayout llBack;
    private Button btn;
    private Button deleteBtn;
    private TextView tvContext;

    private SwipeMenuRecyclerView swipe_menu_recyclerView;

    private RecyclerView recyclerView;
    private ItemAdapter recyclerAdapter;

    private DataBaseOperator dbOperator;
    private ItemAdapter swipeAdapter;
    /**
     * Backing list for recyclerAdapter; the adapter keeps this same reference, so it must be
     * mutated in place rather than replaced.
     */
    private List<QueryLaw> lawsList = new ArrayList<>();
    /**
     * Filled both by downloaded dictionary data and by rows read back from the database, and never
     * cleared in the shown code.
     */
    private List<DicModel> dicDatasList = new ArrayList<>();
    private List<String> recycleDatasList;
    private List<String> swipeDatasList;
    /**
     * Every subscription is added here so onDestroy can drop them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        llBack = findViewById(R.id.llHome);
        btn = findViewById(R.id.btn);
        deleteBtn = findViewById(R.id.btn_delete_db);
        tvContext = findViewById(R.id.contexttv);
        swipe_menu_recyclerView = findViewById(R.id.swipe_menu_recyclerView);
        recyclerView = findViewById(R.id.recyclerView);
        // Must run after the findViewById calls above, because it attaches listeners and the
        // adapter to those views.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending requests, and the dialog they keep up, so that no callback touches a
        // finished activity.
        disposables.clear();
        MyProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initView() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is created over the still-empty lawsList; rows appear only after
        // queryLawsList fills the list and notifies.
        recyclerAdapter = new ItemAdapter(this, lawsList);

        LinearLayoutManager mManager = new LinearLayoutManager(this);
        mManager.setOrientation(RecyclerView.VERTICAL);
        swipe_menu_recyclerView.setLayoutManager(mManager);
        swipe_menu_recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipe_menu_recyclerView.setAdapter(recyclerAdapter);
        dbOperator = DataBaseOperator.getInstance(getApplicationContext());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDicsData();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button reads the stored dictionary rows back rather than changing the
                // database.
                queryDicsList();
            }
        });

    }


    /**
     * Reads every row of dictionaryTable and appends one DicModel per row to dicDatasList. Each
     * row needs non-null key, value and type columns, or toString throws NullPointerException. The
     * list is not cleared first, so pressing twice appends the same rows again.
     */
    private void queryDicsList(){
        List<Map<String, Object>> listMap = dbOperator.queryListMap("dictionaryTable", null);
        for (Map<String, Object> map : listMap) {
            DicModel dicModel = new DicModel();
            dicModel.setKey(map.get("key").toString());
            dicModel.setValue(map.get("value").toString());
            dicModel.setType(map.get("type").toString());
            dicDatasList.add(dicModel);
        }
        if (dicDatasList.size() > 0){
            Toast.makeText(this,"dicDatasList.size()>0",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts every lawsTable row into a QueryLaw and appends it to the adapter's list. All
     * thirteen columns read here must be non-null. The adapter is notified only when the list ends
     * up non-empty.
     */
    private void queryLawsList(){
        List<Map<String, Object>> listMap = dbOperator.queryListMap("lawsTable", null);
        for (Map<String, Object> map : listMap) {
            QueryLaw law = new QueryLaw();
            law.setId(map.get("id").toString());
            law.setLawName(map.get("lawName").toString());
            law.setPubDepartValue(map.get("pubDepartValue").toString());
            law.setPubWord(map.get("pubWord").toString());
            law.setRatifyDepat(map.get("ratifyDepat").toString());
            law.setRatifyDate(map.get("ratifyDate").toString());
            law.setPubTime(map.get("pubTime").toString());
            law.setStartTime(map.get("startTime").toString());
            law.setValidLevel(map.get("validLevel").toString());
            law.setLawTypeValue(map.get("lawTypeValue").toString());
            law.setTimeValidValue(map.get("timeValidValue").toString());
            law.setContent(map.get("content").toString());
            law.setBackdropData(map.get("backdropData").toString());
            lawsList.add(law);
        }
        if (lawsList.size() > 0){
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    private void getLawsList(){
        // Builds the JSON request: empty strings for the filter fields, pn 1, ps 10 and a fixed
        // columnId. Gson turns the field names into the JSON keys.
        QueryLawsQuest queryLawsQuest = new QueryLawsQuest();
        queryLawsQuest.setDeptId("");
        queryLawsQuest.setTimeValidId("");
        queryLawsQuest.setLawTypeId("");
        queryLawsQuest.setValidLevelId("");
        queryLawsQuest.setKeyWord("");
        queryLawsQuest.setPn(1);
        queryLawsQuest.setPs(10);
        queryLawsQuest.setColumnId("7b1e0542760696ee37354fc608111295");
        queryLawsQuest.setOrderType("");
        String strEntity = new Gson().toJson(queryLawsQuest);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, strEntity);
        // Shows the dialog only if it is not already up, so this call can overlap another request
        // without stacking dialogs.
        if (!MyProgressDialog.isShow()) {
            MyProgressDialog.show(this, "");
        }
        disposables.add(ApiManager.webApi.apiGetLawsList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QueryLawRes>() {
                               @Override
                               public void accept(QueryLawRes res) throws Exception {
                                   // getData must be non-null here; a null result list or an empty
                                   // one skips the insert. The fetched laws go only to the
                                   // database, not into lawsList.
                                   List<QueryLaw> result = res.getData().getResult();
                                   if (result != null && result.size() > 0) {
                                       dbOperator.insertLaws(result);
                                   }
                                   MyProgressDialog.dismiss();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // Unlike the dictionary request, a failure here shows no toast and
                                // only closes the dialog.
                                MyProgressDialog.dismiss();
                            }
                        }));
    }

    private void getDicsData() {
        // Lazily sets up the API client on first use, so this button works even if nothing earlier
        // initialized ApiManager.
        if (ApiManager.webApi == null) {
            ApiManager.getInstance().init("");
        }
        MyProgressDialog.show(this, "");
        disposables.add(ApiManager.webApi.apiGetDic().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LawDicData>() {
                               @Override
                               public void accept(LawDicData lawDicData) throws Exception {
                                   // Categories are flattened in a fixed order (lawType,
                                   // validLevel, pubDepart, timeValid), each entry tagged with its
                                   // category name, so the stored rows follow that order.
                                   initDicDatas(getMap(lawDicData.getData().getLawType()), "lawType");
                                   initDicDatas(getMap(lawDicData.getData().getValidLevel()), "validLevel");
                                   initDicDatas(getMap(lawDicData.getData().getPubDepart()), "pubDepart");
                                   initDicDatas(getMap(lawDicData.getData().getTimeValid()), "timeValid");
                                   // The whole list is inserted, including any entries added by
                                   // earlier presses or read back from the database.
                                   if (dicDatasList != null && dicDatasList.size() > 0) {
                                       dbOperator.insertDics(dicDatasList);
                                   }
                                   MyProgressDialog.dismiss();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                Toast.makeText(TestActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                                MyProgressDialog.dismiss();
                            }
                        }));

    }

    /**
     * Turns one category map into DicModel entries in the map's insertion order. For example
     * {"k1":"v1","k2":"v2"} with type "lawType" adds two models, k1/v1 then k2/v2, both typed
     * lawType. An empty map adds nothing.
     */
    private void initDicDatas(LinkedHashMap<String, String> map, String type) {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            DicModel dicModel = new DicModel();
            dicModel.setType(type);
            dicModel.setKey(key);
            dicModel.setValue(map.get(key));
            dicDatasList.add(dicModel);
        }
    }

    /**
     * Parses a JSON object into an ordered key-to-value map, so entry order matches the JSON. A
     * null element, or a JSON null that Gson parses to null, gives an empty map. Callers can
     * therefore always iterate the result without a null check.
     */
    private LinkedHashMap<String, String> getMap(JsonElement element) {
        LinkedHashMap<String, String> map = null;
        if (element != null) {
            //将json转为map数据
            map = new Gson().fromJson(element, new TypeToken<LinkedHashMap>() {
            }.getType());
        }
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        return map;
    }

    /**
     * Request body for the law-list call. Gson serializes these private fields by name, so
     * renaming a field changes the JSON key sent to the server.
     */
    private class QueryLawsQuest {
        private String columnId;
        private String deptId;
        private String timeValidId;
        private String lawTypeId;
        private String validLevelId;
        private String keyWord;
        private int pn;
        private int ps;
        private String orderType;

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getColumnId() {
            return columnId;
        }

        public void setColumnId(String columnId) {
            this.columnId = columnId;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public String getTimeValidId() {
            return timeValidId;
        }

        public void setTimeValidId(String timeValidId) {
            this.timeValidId = timeValidId;
        }

        public String getLawTypeId() {
            return lawTypeId;
        }

        public void setLawTypeId(String lawTypeId) {
            this.lawTypeId = lawTypeId;
        }

        public String getValidLevelId() {
            return validLevelId;
        }

        public void setValidLevelId(String validLevelId) {
            this.validLevelId = validLevelId;
        }

        public String getKeyWord() {
            return keyWord;
        }

        public void setKeyWord(String keyWord) {
            this.keyWord = keyWord;
        }

        public int getPn() {
            return pn;
        }

        public void setPn(int pn) {
            this.pn = pn;
        }

        public int getPs() {
            return ps;
        }

        public void setPs(int ps) {
            this.ps = ps;
        }
    }

    /**
     * One dictionary entry: type names the category it came from, key and value are one pair from
     * that category's JSON object.
     */
    public class DicModel {
        private String key;
        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Binds each QueryLaw in the shared list to a rule_type_item row, showing its lawName and id.
     * getItemCount reads the live list, so the count always matches lawsList at the time of the
     * last notification.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>  {

        List<QueryLaw> datas;
        Context context;
        public ItemAdapter(Context context, List<QueryLaw> datas) {
            this.datas=datas;
            this.context = context;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rule_type_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Position i must be inside the list; this holds as long as lawsList is changed only
            // before notifyDataSetChanged.
            QueryLaw data = datas.get(i);
            viewHolder.tvRuleName.setText(data.getLawName());
            viewHolder.tvComment.setText(data.getId());
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Looks up all six views of the row layout once per holder. Only tvRuleName and tvComment
         * are filled during binding.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            LinearLayout llRuleTypeTitle;
            TextView tvRuleParent;

            LinearLayout llRuleSon;
            TextView tvRuleName;
            TextView tvComment;
            TextView tvMore;

            public ViewHolder(View itemView) {
                super(itemView);
                llRuleTypeTitle = itemView.findViewById(R.id.llRuleTypeTitle);
                tvRuleParent = itemView.findViewById(R.id.tvRuleParent);

                llRuleSon = itemView.findViewById(R.id.llRuleSon);
                tvRuleName = itemView.findViewById(R.id.tvRuleName);
                tvComment = itemView.findViewById(R.id.tvComment);
                tvMore = itemView.findViewById(R.id.tvMore);
                // The holder listens for clicks on both the title and the child section of the
                // row.
                llRuleTypeTitle.setOnClickListener(this);
                llRuleSon.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }

    }

}
