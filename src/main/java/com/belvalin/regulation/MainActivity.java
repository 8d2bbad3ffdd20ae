/*
 * Shows a searchable, paged list of laws and regulations fetched from a JSON web API, with tabs
 * for law columns and popup menus for conditions and filters. Startup runs as one chain:
 * getDicsData loads four dictionaries, initFilterMenu turns them into filter entries and builds
 * both popups, getLawColumns fetches the columns, and initTabsList adds the tabs and asks for the
 * first page. Each pick of a tab, condition or filter, each chip removal and each submitted search
 * resets pageNo to 1 and calls getLawsList, which builds its request body from the shared query
 * fields and filterModelMap. Responses are handled on the main thread and land in allLawslistDatas
 * through formatLawItems. Network requests are held in disposables so onDestroy can drop them.
 */
package com.belvalin.regulation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belvalin.regulation.activity.DetailActivity;
import com.belvalin.regulation.adapters.RulesItemAdapter;
import com.belvalin.regulation.models.FilterModel;
import com.belvalin.regulation.models.FirstColumn;
import com.belvalin.regulation.models.LawColumn;
import com.belvalin.regulation.models.LawColumnRes;
import com.belvalin.regulation.models.LawDicData;
import com.belvalin.regulation.models.QueryLaw;
import com.belvalin.regulation.models.QueryLawByGroupItem;
import com.belvalin.regulation.models.QueryLawRes;
import com.belvalin.regulation.service.ApiManager;
import com.belvalin.regulation.utils.ConditionsPopupWindow;
import com.belvalin.regulation.utils.CustomLoadMore;
import com.belvalin.regulation.utils.EnhanceTabLayout;
import com.belvalin.regulation.utils.FilterPopupWindow;
import com.belvalin.regulation.utils.ImageLoaderUtils;
import com.belvalin.regulation.utils.MyProgressDialog;
import com.belvalin.regulation.utils.WarpLinearLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * All list, filter and query fields are read and written only on the main thread, from UI
 * callbacks and from consumers that observe on AndroidSchedulers.mainThread(), so they need no
 * locking.
 */
public class MainActivity extends AppCompatActivity {

    public static final int VIEWED_GROUP_MAX_NUM = 5;//浏览类型显示的最大数量

    /**
     * These four labels are both the keys of filterModelMap and the type strings that
     * addMapToFilterMenu gives second-level filter entries, because initFilterMenu passes the same
     * literals. Changing one side alone stops the filter listener and the chip tap handler from
     * matching.
     */
    private final String PARAM_FBBM= "发布部门";
    private final String PARAM_FGLB = "法规类别";
    private final String PARAM_XLJB= "效力级别";
    private final String PARAM_SXX = "时效性";

    //ListView显示的类型
    private final int LISTVIEW_NO_GROUP = 0x01;//法规列表
    private final int LISTVIEW_BY_GROUP = 0x02;//浏览列表

    // 当前选中的tab类型
    private final int TAB_LAWS = 0x01;//法规法治
    private final int TAB_ARTICLE = 0x02;//法规文章

    private List<FirstColumn> firstColumnsList;//一级菜单
    private List<LawColumn> lawColumnsList;//分类菜单
    /**
     * Dictionary maps from id to display label, filled by getMap in the key order of the JSON
     * object. They stay null until the dictionary request succeeds, which is why the popups that
     * read them are built only after that.
     */
    private Map<String, String> lawTypeMap;//法规类别
    private Map<String, String> validLevelMap;//效力级别
    private Map<String, String> pubDepartMap;//发布部门
    private Map<String, String> timeValidMap;//时效性

    private RecyclerView rulesByGroupsRecyclerView;//分组展示的数据
    private RulesItemAdapter lawsByGroupAdapter;
    private SwipeMenuRecyclerView rulesRecyclerView;//展示"法规法治",当前分类下的列表成员
    private RulesItemAdapter lawsNoGroupAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新

    private EnhanceTabLayout tabsList;//标签菜单分类下列表成员
    private LinearLayout leftMenu;
    private TextView leftMenuText;
    private View leftMenuIndicator;
    private LinearLayout rightMenu;
    private TextView rightMenuText;
    private View rightMenuIndicator;
    ArrayList<QueryLawByGroupItem> viewedlistDatas = new ArrayList<>();//最近浏览数据
    /**
     * Rows of the current query across all loaded pages. Page 1 clears it, later pages append to
     * it, and item clicks look up the lawId by adapter position in this list.
     */
    ArrayList<QueryLawByGroupItem> allLawslistDatas = new ArrayList<>();//法规法治数据
    ArrayList<QueryLawByGroupItem> showedlistDatas = new ArrayList<>();//两种数据切换时，取出rulesRecyclerView正在显示的数据
    ArrayList<QueryLawByGroupItem> allArticleslistDatas = new ArrayList<>();//法规文章数据

    //查询条件
    private List<FilterModel> filterDatasList = new ArrayList<>();//查询条件的筛选数据
    private LinearLayout conditionLayout;//查询条件弹窗的锚点layout
    private ConditionsPopupWindow conPopWindow;
    private WarpLinearLayout filterKeysLinearLayout;//显示当前筛选条件由多选框的layout
    private FilterPopupWindow filterPopupWindow;//"发布部门"","法规类别"","效力级别"","时效性"的筛选弹窗
    private LinearLayout linearLayoutFilters;//显示当前筛选条件的layout
    /**
     * Holds exactly the four PARAM_ keys from initView on. A null value means no chip of that
     * kind, and getLawsList reads each value to choose the ids it sends.
     */
    private Map<String,FilterModel> filterModelMap;//当前选中的"发布部门"","法规类别"","效力级别"","时效性"等信息
    private Context mContext;

    //查询参数
    private TextView typeSearchBtn;//查询方式的TextView
    private TextView validByBtn;//时效性的TextView
    private TextView orderByBtn;//更新时间TextView
    private TextView lawTypeBtn;
    private TextView tvListItemNum;

    /**
     * Default time validity id, restored on every tab switch. A chosen time validity chip
     * overrides it in getLawsList.
     */
    private String paramByValid = "2001";//时效性参数
    private String searchKey = "";//搜索关键字参数,默认为空""
    /**
     * Column id of the selected tab, first set in initTabsList and null until then.
     */
    private String paramColumnId;//分类菜单id参数
    private String paramByOrder = "";//排序方式参数

    private EditText tvSearchKey;//标题搜索关键字
    private String searchType = "标题";//搜索方式
    private String lawTypeId = "";
    private ImageView imgLogo;
    private ImageView imgSearch;

    /**
     * 1-based page of the current query. Load-more increments it before fetching, a failed later
     * page steps it back, and every other trigger resets it to 1.
     */
    private int pageNo = 1;//默认第一页
    private int listviewType = LISTVIEW_NO_GROUP;//默认显示法规列表
    private int tabType = TAB_LAWS;//默认点击第一个tab
    private Toast toast;

    private LinearLayout searchLinearlayout;//搜索方式的layout
    private final CompositeDisposable disposables = new CompositeDisposable();//进行中的网络请求


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        imgLogo =  findViewById(R.id.imgLogo);
        tvSearchKey =  findViewById(R.id.tvSearchKey);

        rulesByGroupsRecyclerView = findViewById(R.id.laws_by_group_recyclerView);
        rulesRecyclerView = findViewById(R.id.rules_recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        tabsList = findViewById(R.id.type_tab_layout);
        leftMenu = findViewById(R.id.leftTabLayout);
        leftMenuText =findViewById(R.id.leftTab);
        leftMenuIndicator = findViewById(R.id.leftTabIndicator);
        rightMenu =findViewById(R.id.rightTabLayout);
        rightMenuText =findViewById(R.id.rightTab);
        rightMenuIndicator =findViewById(R.id.rightTabIndicator);

        typeSearchBtn =  findViewById(R.id.typeSearch);
        validByBtn =  findViewById(R.id.validByBtn);
        orderByBtn =  findViewById(R.id.orderByBtn);
        lawTypeBtn =  findViewById(R.id.lawTypeBtn);

        conditionLayout =  findViewById(R.id.conditionLayout);
        linearLayoutFilters =  findViewById(R.id.linearLayoutFilters);
        filterKeysLinearLayout =  findViewById(R.id.filterKeysLinearLayout);

        tvListItemNum = findViewById(R.id.tvListItemNum);
        searchLinearlayout = findViewById(R.id.searchLinearlayout);
        imgSearch = findViewById(R.id.imgSearch);

        // initView has to run before any filter or query code, since getLawsList, updateFilterKey
        // and inVisibleFilterKeyOrNot all read filterModelMap.
        initView();
        setOnClick();
        // getDicsData only queues the request. Its consumer is posted to the main thread and so
        // runs after onCreate returns, by which point initLawsNoGroupListView below has created
        // the lawsNoGroupAdapter that getLawsList uses.
        getDicsData();
        initLawsNoGroupListView();

        //动态获取读写权限
        requestPermission();
        ImageLoaderUtils.initConfigration(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending requests, and the dialog they keep up, so that no callback touches a
        // finished activity.
        disposables.clear();
        MyProgressDialog.dismiss();
        super.onDestroy();
    }

    private void requestPermission() {
        // Asks for the listed permissions as one combined result. The explanation dialog opens
        // only when they are refused and the system reports that a rationale should be shown.
        new RxPermissions(this)
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!permission.granted && permission.shouldShowRequestPermissionRationale) {
                            showMessageOKCancel("该权限用于读取和保存文件");
                        }
                    }
                });

    }

    /**
     * Shows s in a dialog that back presses and outside touches cannot close, so the user has to
     * press one of its two buttons.
     */
    private void showMessageOKCancel(String s) {
        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(this)
                .content(s)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .build();
        mMaterialDialog.setCancelable(false);
        mMaterialDialog.show();
    }


    /**
     * conPopWindow and filterPopupWindow are created only after the dictionary request succeeds;
     * until then these buttons do nothing.
     */
    private void setOnClick() {

        //搜索方式
        typeSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conPopWindow == null) {
                    return;
                }
                // While its popup is open the button turns blue with an up arrow. The popup's
                // dismiss listener sets all four condition buttons back at once.
                typeSearchBtn.setTextColor(mContext.getResources().getColor(R.color.light_blue));
                Drawable drawable= getResources().getDrawable(R.drawable.up_blue_arrow);
                // setCompoundDrawables draws the drawable within its own bounds, so they are set
                // from its size first. With empty bounds the arrow would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                typeSearchBtn.setCompoundDrawables(null, null, drawable, null);
                // Type 4 is the search-scope list. The item listener in initPopWindow treats any
                // type other than 1, 2 and 3 as a scope pick, and this popup is anchored under the
                // search bar instead of the condition bar.
                conPopWindow.setType(4);
                // The single conPopWindow serves all four buttons, so it is shown only when not
                // already open. setType has already switched its content, and bgTurnDark runs
                // either way.
                if (!conPopWindow.isShowing()){
                    conPopWindow.showAsDropDown(searchLinearlayout);
                }
                bgTurnDark();

            }
        });


        //按时效性 点击显示弹窗
        validByBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conPopWindow == null) {
                    return;
                }
                validByBtn.setTextColor(mContext.getResources().getColor(R.color.light_blue));
                Drawable drawable= getResources().getDrawable(R.drawable.up_blue_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                validByBtn.setCompoundDrawables(null, null, drawable, null);
                // Type 1 lists time validity labels. The item listener maps the chosen label back
                // to its id.
                conPopWindow.setType(1);
                if (!conPopWindow.isShowing()){
                    conPopWindow.showAsDropDown(conditionLayout);
                }
                bgTurnDark();
            }
        });

        //按更新时间 点击显示弹窗
        orderByBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conPopWindow == null) {
                    return;
                }
                orderByBtn.setTextColor(mContext.getResources().getColor(R.color.light_blue));
                Drawable drawable= getResources().getDrawable(R.drawable.up_blue_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                orderByBtn.setCompoundDrawables(null, null, drawable, null);
                // Type 2 lists ordering choices, whose value is sent as orderType.
                conPopWindow.setType(2);
                if (!conPopWindow.isShowing()){
                    conPopWindow.showAsDropDown(conditionLayout);
                }
                bgTurnDark();
            }
        });


        //法规分类
        lawTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conPopWindow == null) {
                    return;
                }
                lawTypeBtn.setTextColor(mContext.getResources().getColor(R.color.light_blue));
                Drawable drawable= getResources().getDrawable(R.drawable.up_blue_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lawTypeBtn.setCompoundDrawables(null, null, drawable, null);
                // The law category list is reloaded from lawTypeMap before each show, then type 3
                // selects it.
                conPopWindow.setLawTypeDatas(lawTypeMap);
                conPopWindow.setType(3);
                if (!conPopWindow.isShowing())//如果没有展现出来再显示
                    conPopWindow.showAsDropDown(conditionLayout);
                bgTurnDark();
            }
        });

        //筛选 点击显示筛选弹窗
        findViewById(R.id.filterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterPopupWindow == null) {
                    return;
                }
                if (!filterPopupWindow.isShowing()) {
                    filterPopupWindow.showAsDropDown(conditionLayout);
                }
                bgTurnDark();
            }
        });

        //点击右侧图标时清空输入
        tvSearchKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 is the right-hand compound drawable, the clear icon. With none set, the
                // touch is passed on untouched.
                Drawable drawable = tvSearchKey.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A tap counts as hitting the icon when it lands right of width minus right
                // padding minus icon width. For a 600 px field with 20 px padding and a 40 px
                // icon, that means x above 540. Returning false leaves normal editing to the
                // EditText.
                if (event.getX() > tvSearchKey.getWidth()
                        - tvSearchKey.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    tvSearchKey.setText("");
                }
                return false;

            }
        });

        tvSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key events trigger a search. A null event is ignored and the key-up half
                // returns early, so Enter runs the search once, on key-down.
                if (event == null)
                    return false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        return false;

                    searchKey = tvSearchKey.getText().toString().trim();
                    Log.d("AAA", "onEditorAction()----searchKey = "+searchKey);
                    pageNo = 1;//重置页码
                    getLawsList();
                    //动态隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        tvSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps searchKey in step with typing, untrimmed and without fetching. A submitted
                // search trims it again before use, and the tab listener's setText("") also
                // empties it through here.
                searchKey = tvSearchKey.getText().toString();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchKey = tvSearchKey.getText().toString().trim();
                pageNo = 1;//重置页码
                getLawsList();
                //动态隐藏软键盘
                InputMethodManager imm = (InputMethodManager) tvSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tvSearchKey.getApplicationWindowToken(), 0);
                }
            }
        });
    }



    private void initView() {
        // Seeds the four filter kinds with null, so the key set is fixed from the start.
        // updateFilterKey iterates it, and getLawsList reads each key without a containsKey check.
        filterModelMap = new HashMap<>();
        filterModelMap.put(PARAM_FBBM,null);
        filterModelMap.put(PARAM_FGLB,null);
        filterModelMap.put(PARAM_XLJB,null);
        filterModelMap.put(PARAM_SXX,null);
    }


    private void initPopWindow() {

        // Called once, from initFilterMenu, after the dictionaries are loaded. Both popups are
        // built here, and until then the click handlers in setOnClick return early.
        conPopWindow = new ConditionsPopupWindow(mContext);
        conPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        conPopWindow.setOnItemClickListener(new ConditionsPopupWindow.OnItemClickListener() {

            @Override
            public void onItemClick(String value,String label,int pos) {
                // Type 2 takes value as the order parameter. Type 1 scans timeValidMap for the
                // chosen label: if two ids share a label, the last in map order wins, and an
                // unmatched label leaves paramByValid unchanged. Type 3 takes value as the law
                // type id. Anything else is a search scope, which is also written on its button.
                if (conPopWindow.getType()==2) {
                    paramByOrder = value;
                } else if (conPopWindow.getType()==1){
                    for (Map.Entry<String, String> entry : timeValidMap.entrySet()) {
                        if (label.equals(entry.getValue())){
                            paramByValid = entry.getKey();
                        }
                    }
                } else if (conPopWindow.getType()==3){
                    lawTypeId = value;
                } else {
                    searchType = label;
                    typeSearchBtn.setText(label);
                }
                pageNo = 1;//每次选择后展示第一页
                Log.d("AAA", "gettLawsList()---------------------360 ");
                getLawsList();

            }
        });

        conPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                orderByBtn.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
                validByBtn.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
                lawTypeBtn.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
                // The search-scope button returns to a lighter gray than the three condition
                // buttons.
                typeSearchBtn.setTextColor(mContext.getResources().getColor(R.color.gray));

                // One drawable, with its bounds set once, is shared by all four buttons.
                Drawable drawable= getResources().getDrawable(R.drawable.down_grey_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                orderByBtn.setCompoundDrawables(null, null, drawable, null);
                validByBtn.setCompoundDrawables(null, null, drawable, null);
                lawTypeBtn.setCompoundDrawables(null, null, drawable, null);
                typeSearchBtn.setCompoundDrawables(null, null, drawable, null);

                bgResume();//关闭窗口后背景恢复
            }
        });

        // filterDatasList is already filled by initFilterMenu when it is handed to this popup.
        filterPopupWindow = new FilterPopupWindow(mContext,filterDatasList);
        filterPopupWindow.setOnItemClickListener(new FilterPopupWindow.OnSelectedItemListener() {
            @Override
            public void onItemClick(FilterModel filterModel) {
                // Each kind keeps at most one selection. Selecting stores the model under its kind
                // and replaces any earlier one. Deselecting clears the kind, whatever model was
                // stored there.
                if (PARAM_FBBM.equals(filterModel.getType())) {//选中发布部门
                    if (filterModel.getSelected()) {
                        filterModelMap.put(PARAM_FBBM,filterModel);
                    } else {//取消选中发布部门
                        filterModelMap.put(PARAM_FBBM,null);
                    }
                }else if (PARAM_FGLB.equals(filterModel.getType())) {//选中法规分类
                    if (filterModel.getSelected()) {
                        filterModelMap.put(PARAM_FGLB,filterModel);
                    }else {
                        filterModelMap.put(PARAM_FGLB,null);
                    }
                } else if (PARAM_XLJB.equals(filterModel.getType())) {//选中效力级别
                    if (filterModel.getSelected()) {
                        filterModelMap.put(PARAM_XLJB,filterModel);
                    }else {
                        filterModelMap.put(PARAM_XLJB,null);
                    }
                } else if (PARAM_SXX.equals(filterModel.getType())) {//选中时效性
                    if (filterModel.getSelected()) {
                        filterModelMap.put(PARAM_SXX,filterModel);
                    }else {
                        filterModelMap.put(PARAM_SXX,null);
                    }
                }

                // Chips are rebuilt before visibility is set and before the request, so the chips
                // on screen match the ids getLawsList reads.
                updateFilterKey();//更新多选框条件布局
                inVisibleFilterKeyOrNot();//控制display "当前的筛选条件"
                pageNo = 1;//每次选择后展示第一页
                Log.d("AAA", "gettLawsList()---------------------416 ");
                getLawsList(); //每次点击筛选按钮都请求一次网络
            }
        });
        filterPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgResume();//关闭窗口后背景恢复
            }
        });

    }

    /***
     * 更新筛选条件
     */
    private void updateFilterKey() {
        // Rebuilds every chip from filterModelMap, and kinds holding null get none. HashMap
        // iteration order, not selection order, decides the order of the chips.
        filterKeysLinearLayout.removeAllViews();

        for (String key:filterModelMap.keySet()) {
            final FilterModel filterModel = filterModelMap.get(key);
            if (filterModel!=null) {
                final TextView textView = new TextView(this);
                // The tag holds the kind, which is also the map key, so a tap clears the right
                // entry.
                textView.setTag(filterModel.getType());
                textView.setText(filterModel.getName());
                offTextView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String type = (String) textView.getTag();
                        String name = textView.getText().toString();
                        filterKeysLinearLayout.removeView(textView);
                        filterModelMap.put(type,null);
                        // Also deselects the matching entry in the popup's list so both views
                        // agree. Matching is by name alone and stops at the first hit.
                        for (FilterModel item : filterDatasList) {
                            if (item.getName().equals(name)) {
                                item.setSelected(false);
                                break;
                            }
                        }
                        inVisibleFilterKeyOrNot();
                        pageNo = 1;//每次选择后展示第一页
                        Log.d("AAA", "gettLawsList()---------------------466 ");
                        getLawsList();
                    }
                });
                filterKeysLinearLayout.addView(textView);
            }

        }

    }

    /**
     * 控制"当前的筛选条件"
     */
    private void inVisibleFilterKeyOrNot() {
        // The "current filters" row is hidden only when all four kinds are null.
        if (filterModelMap.get(PARAM_FBBM)==null && filterModelMap.get(PARAM_FGLB)==null &&
                filterModelMap.get(PARAM_XLJB)==null && filterModelMap.get(PARAM_SXX)==null) {
            linearLayoutFilters.setVisibility(View.GONE);
        } else {
            linearLayoutFilters.setVisibility(View.VISIBLE);
        }
    }


    /***
     * 多选框的样式
     */
    private void offTextView(TextView textView) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The close icon is drawn at a fixed 30 by 30 pixels, and the margins and padding below
        // are in pixels too. setTextSize(10) is in scaled pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.x);
        drawable.setBounds(0, 0, 30, 30);
        layoutParams.setMargins(10, 10, 10, 10);
        textView.setPadding(20, 5, 10, 5);
        textView.setTextSize(10);
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setCompoundDrawablePadding(10);
        textView.setTextColor(getResources().getColor(R.color.gray));
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.rounded_option_on);
    }


    private void bgTurnDark() {
        // Dims the window to 40% alpha while a popup is open. bgResume restores alpha 1 and clears
        // the dim flag, and each popup's dismiss listener calls it.
        WindowManager.LayoutParams tParams = getWindow().getAttributes();
        tParams.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(tParams);

    }

    private void bgResume(){
        WindowManager.LayoutParams tParams = getWindow().getAttributes();
        tParams.alpha = 1f;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(tParams);
    }


    //获取数据字典表
    private void getDicsData() {
        // Creates the shared API client on first use. Later calls reuse ApiManager.webApi.
        if (null == ApiManager.webApi){
            ApiManager.getInstance().init("");
        }
        // This dialog stays up through the column request. It is dismissed by the first list
        // response, by initTabsList when no columns come back, or by a failed request.
        MyProgressDialog.show(MainActivity.this, "");
        disposables.add(ApiManager.webApi.apiGetDic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LawDicData>() {
                    @Override
                    public void accept(LawDicData lawDicData) throws Exception {

                        // getMap turns each dictionary into an id-to-label map that is empty when
                        // the field is absent, so the isEmpty checks in initFilterMenu never meet
                        // null.
                        lawTypeMap = getMap(lawDicData.getData().getLawType());
                        validLevelMap = getMap(lawDicData.getData().getValidLevel());
                        pubDepartMap = getMap(lawDicData.getData().getPubDepart());
                        timeValidMap = getMap(lawDicData.getData().getTimeValid());

                        //初始化查询条件菜单栏
                        initFilterMenu();

                        // 获取分类栏目
                        getLawColumns();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Toast.makeText(MainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        MyProgressDialog.dismiss();
                    }
                }));
    }


    //初始化查询菜单条件列表
    private void initFilterMenu() {
        // Each non-empty dictionary adds a heading entry of type "1", named after its kind,
        // followed by one entry per id. The four kinds are appended in this order: law category,
        // validity level, department, time validity.
        if (!lawTypeMap.isEmpty()) {
            FilterModel model1 = new FilterModel();
            model1.setType("1");
            model1.setName("法规类别");
            filterDatasList.add(model1);
            timeValidMap.put("","全部");
            addMapToFilterMenu(lawTypeMap,"法规类别");

        }
        if (!validLevelMap.isEmpty()) {
            FilterModel model1 = new FilterModel();
            model1.setType("1");
            model1.setName("效力级别");
            filterDatasList.add(model1);
            timeValidMap.put("","全部");
            addMapToFilterMenu(validLevelMap,"效力级别");
        }

        if (!pubDepartMap.isEmpty()) {
            FilterModel model1 = new FilterModel();
            model1.setType("1");
            model1.setName("发布部门");
            filterDatasList.add(model1);
            timeValidMap.put("","全部");
            addMapToFilterMenu(pubDepartMap,"发布部门");
        }
        if (!timeValidMap.isEmpty()) {
            FilterModel model1 = new FilterModel();
            model1.setType("1");
            model1.setName("时效性");
            filterDatasList.add(model1);
            timeValidMap.put("","全部");
            addMapToFilterMenu(timeValidMap,"时效性");
        }

        //查询条件数据获取后再初始化弹窗
        initPopWindow();
    }


    //将一二级菜单的数据统一存入filterDatasList中
    private void addMapToFilterMenu(Map<String,String> map,String type) {
        // Each entry keeps the dictionary id as its id and the label as its name. Its type ends up
        // as the kind passed in, which equals a PARAM_ constant; the filter listener and
        // filterModelMap rely on that.
        for (String key:map.keySet()) {
            FilterModel model2 = new FilterModel();
            model2.setType("2");//  二级菜单
            model2.setId(""+key);
            model2.setName(map.get(key));
            model2.setType(type);
            filterDatasList.add(model2);
        }
    }


    private void getLawColumns() {
        disposables.add(ApiManager.webApi.apiGetLawColumns()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LawColumnRes>() {
                    @Override
                    public void accept(LawColumnRes lawColumnRes) throws Exception {
                        // The column list is passed on as is, and a null or empty list is handled
                        // in initTabsList.
                        initTabsList(lawColumnRes.getData());

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Toast.makeText(MainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        MyProgressDialog.dismiss();
                    }
                }));
    }


    /**
     * @param lawColumns 法规分类
     * 获取法规分类对应的数据
     */
    private void initTabsList(List<LawColumn> lawColumns) {

        // With no columns there is no first tab and no list request, so the dialog opened in
        // getDicsData is closed here.
        if (lawColumns == null || lawColumns.size() == 0) {
            Toast.makeText(this, "获取类型栏目数据失败！",Toast.LENGTH_SHORT).show();
            MyProgressDialog.dismiss();
            return;
        }

        // Only named columns get a tab, so lawColumnsList keeps just those, in tab order.
        lawColumnsList = new ArrayList<>();

        List<String> columnNames = new ArrayList<>();
        for (LawColumn lawColumn : lawColumns) {
            if (lawColumn != null && lawColumn.getColumnName()!=null && !lawColumn.getColumnName().equals("")) {
                columnNames.add(lawColumn.getColumnName());
                lawColumnsList.add(lawColumn);
            }
        }

        for (int i = 0; i < columnNames.size(); i++) {
            // Tabs are added in the same order as lawColumnsList.
            tabsList.addTab(columnNames.get(i));
        }

        tabsList.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab positions index lawColumnsList, which is why unnamed columns are left out of
                // both.
                paramColumnId =  lawColumnsList.get(position).getColumnId();

                pageNo = 1;

                // A tab switch resets the condition-popup parameters, the keyword and the scope to
                // their defaults. The chips in filterModelMap are kept, so they still apply to the
                // new column.
                paramByValid = "2001";
                searchKey = "";
                paramByOrder = "";


                searchType = "标题";
                typeSearchBtn.setText(searchType);
                // This setText also fires the text watcher, which sets searchKey to the same empty
                // value.
                tvSearchKey.setText(searchKey);
                lawTypeId ="";
                if(null!= conPopWindow) {
                    conPopWindow.refreshData();
                }

                getLawsList();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first column is chosen and fetched here directly, not through the tab listener, so
        // the list loads as soon as the columns arrive.
        paramColumnId = lawColumnsList.get(0).getColumnId();

        Log.d("AAA", "gettLawsList()---------------------668 ");
        getLawsList();

    }


    private void getLawsList() {
        // Clears the total count. The response writes it back only when it is positive.
        tvListItemNum.setText("");
        QueryLawsQuest query = new QueryLawsQuest();
        // A time validity or law category chip takes the place of the condition popup's
        // paramByValid or lawTypeId while it is shown.
        query.setTimeValidId(filterModelMap.get(PARAM_SXX)==null?paramByValid:filterModelMap.get(PARAM_SXX).getId());
        query.setLawTypeId(filterModelMap.get(PARAM_FGLB)==null?lawTypeId:filterModelMap.get(PARAM_FGLB).getId());
        // Validity level and department have no popup value, so without a chip they are sent as
        // empty strings.
        query.setValidLevelId(filterModelMap.get(PARAM_XLJB)==null?"":filterModelMap.get(PARAM_XLJB).getId());
        query.setDeptId(filterModelMap.get(PARAM_FBBM)==null?"":filterModelMap.get(PARAM_FBBM).getId());
        query.setKeyWord(searchKey);
        query.setSearchScope(searchType);
        query.setPn(pageNo);
        // A page size of 10 is also assumed by the pageNo*10 checks in the response handlers and
        // in formatLawItems.
        query.setPs(10);//每页十条
        query.setColumnId(paramColumnId);
        query.setOrderType(paramByOrder);

        // Gson serialises QueryLawsQuest's private fields under their own names, so renaming a
        // field changes the JSON key the server receives.
        String queryJson = new Gson().toJson(query);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON,queryJson);

        // A first page starts from an empty list before the request goes out, so a refresh or a
        // new query never shows old rows mixed with new ones.
        if (pageNo == 1) {
            lawsNoGroupAdapter.getItems().clear();
            lawsNoGroupAdapter.notifyDataSetChanged();
            allLawslistDatas.clear();
        }

        // The dialog may already be up from getDicsData, so it is shown only if it is not. Every
        // outcome below closes it.
        if (!MyProgressDialog.isShow()) {
            MyProgressDialog.show(MainActivity.this, "");
        }

        disposables.add(ApiManager.webApi.apiGetLawsList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QueryLawRes>() {
                    @Override
                    public void accept(QueryLawRes lawsRes) throws Exception {
                        // A non-null result list counts as success, even when empty. Otherwise,
                        // status "0" means no matches and anything else means a failure.
                        List<QueryLaw> list = lawsRes.getData().getResult();
                        if (list != null) {//查到所有数据
                            formatLawItems(list);
                            int count = lawsRes.getData().getCount();
                            if (count > 0) {
                                tvListItemNum.setText("" + count);
                            }

                        } else if (lawsRes.getStatus()!=null&& lawsRes.getStatus().equals("0")) {
                            Toast.makeText(MainActivity.this, "未查询到任何数据！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "获取法律法规列表数据失败！", Toast.LENGTH_SHORT).show();
                        }
                        // formatLawItems already ends load-more when a list arrives, so this
                        // covers only the two null cases.
                        if (list == null) {
                            rulesRecyclerView.loadMoreFinish(lawsNoGroupAdapter.getItemCount() == 0,
                                    lawsNoGroupAdapter.getItemCount() == pageNo*10);
                        }

                        MyProgressDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Toast.makeText(MainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        MyProgressDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        // A failed next page is asked for again by the next load-more.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        // Uses the corrected pageNo, so the more-to-load flag is checked against
                        // the pages actually held.
                        rulesRecyclerView.loadMoreFinish(lawsNoGroupAdapter.getItemCount() == 0,
                                lawsNoGroupAdapter.getItemCount() == pageNo*10);
                    }
                }));

        // Runs as soon as the request is queued, not after the response, and moves the keyword
        // cursor to the start.
        tvSearchKey.setSelection(0);

    }


    /**
     * Turns each QueryLaw into a collapsed type-0 row and appends it, so page 2 onward extends the
     * rows from earlier pages.
     */
    private void formatLawItems(List<QueryLaw> lawsList) {
        if (pageNo == 1) {
            allLawslistDatas.clear();
        }
        for (QueryLaw item : lawsList) {
            QueryLawByGroupItem queryLawByGroupItem = new QueryLawByGroupItem();
            queryLawByGroupItem.setType(0);
            queryLawByGroupItem.setExplanded(false);
            queryLawByGroupItem.setLawStartTime(item.getStartTime());
            queryLawByGroupItem.setLawPubTime(item.getPubTime());
            queryLawByGroupItem.setLawTitle(item.getLawName());
            queryLawByGroupItem.setLawTimeValid(item.getTimeValidValue());//时效性
            queryLawByGroupItem.setLawId(item.getId());
            queryLawByGroupItem.setLawTypeValue(item.getLawTypeValue());//法规分类
            queryLawByGroupItem.setPubDepartValue(item.getPubDepartValue());//发布部门

            allLawslistDatas.add(queryLawByGroupItem);

        }

        // Item clicks read lawId from allLawslistDatas by adapter position, so the adapter is
        // given this same list in this order.
        lawsNoGroupAdapter.setItems(allLawslistDatas);
        lawsNoGroupAdapter.notifyDataSetChanged();
        // The second flag is true when the adapter holds exactly pageNo*10 rows. For example, 20
        // rows on page 2 gives true and keeps load-more on, while 17 rows on page 2 gives false.
        rulesRecyclerView.loadMoreFinish(lawsNoGroupAdapter.getItemCount() == 0,
                lawsNoGroupAdapter.getItemCount() == pageNo*10);
    }


    private void initLawsNoGroupListView() {

        lawsNoGroupAdapter =  new RulesItemAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setItemPrefetchEnabled(false);
        rulesRecyclerView.setLayoutManager(layoutManager);
        rulesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        CustomLoadMore customLoadMore = new CustomLoadMore(this);
        // The footer view is both the load-more indicator and a footer row. Reaching it calls
        // onLoadMore.
        rulesRecyclerView.setLoadMoreView(customLoadMore);
        rulesRecyclerView.addFooterView(customLoadMore);
        rulesRecyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo advances before the fetch. If that page fails, getLawsList's error
                // handler steps it back.
                pageNo++;
                Log.d("AAA", "gettLawsList()---------------------911 ");
                getLawsList();//加载下一页数据
            }
        });

        rulesRecyclerView.setAdapter(lawsNoGroupAdapter);
        lawsNoGroupAdapter.setOnItemClickListener(new RulesItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,int type) {
                toast = Toast.makeText(MainActivity.this, "法律法规详情", Toast.LENGTH_LONG);
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                // Sends the law's id to DetailActivity under the extra key "lawId".
                intent.putExtra("lawId",allLawslistDatas.get(position).getLawId());
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);//每部分的颜色,这里使用的系统自带颜色
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);//彩色圈圈背景颜色
        //圈圈大小设为LARGE
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        //设置刷新时的监听事件
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh reloads page 1 only in the ungrouped mode. In grouped mode it
            // returns without fetching.
            if (listviewType == LISTVIEW_BY_GROUP) {
                return;
            } else {
                pageNo = 1;
                Log.d("AAA", "gettLawsList()---------------------951 ");
                getLawsList();//加载数据
            }
        });

    }

    /***
     * 当返回为空时，创建空的map对象
     */
    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, String> getMap(JsonElement element) {

        // Parses with the raw LinkedHashMap type, so JSON key order is kept. A null element, or a
        // null parse result, becomes a new empty map, so callers never get null.
        Type mapType = new TypeToken<LinkedHashMap>() {
        }.getType();
        LinkedHashMap<String, String> map = element == null? null : (LinkedHashMap<String, String>) new Gson().fromJson(element, mapType);

        if (map == null) {
            return new LinkedHashMap<>();
        } else {
            return map;
        }

    }

    /**
     * Request body for apiGetLawsList, serialised by Gson in getLawsList. searchType has no setter
     * and always goes out with its initial value, and searchScope starts at the title scope until
     * getLawsList sets it.
     */
    private class QueryLawsQuest {

        private String searchScope = "标题";
        private String searchType = "模糊查询";
        private String orderType;
        private String columnId;
        private String timeValidId;
        private String lawTypeId;
        private String validLevelId;
        private String deptId;
        private String keyWord;
        /**
         * pn and ps are the 1-based page number and page size, set from pageNo and 10.
         */
        private int pn;
        private int ps;

        public String getSearchScope() {
            return searchScope;
        }

        public void setSearchScope(String searchScope) {
            this.searchScope = searchScope;
        }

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

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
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



}
