/*
 * Declares the app's HTTP endpoints for Retrofit: each constant is a relative path, and each
 * method is a POST to one of them that returns an RxJava Observable of a response model. Retrofit
 * generates the implementation from these annotations, resolves each path against its configured
 * base URL and turns replies into the model types with its converters. Methods without a body
 * parameter, such as apiGetDic, send an empty POST body; the others send JSON, a converted string
 * or URL-encoded form fields, as their annotations state.
 */
package com.belvalin.regulation.service;

import com.belvalin.regulation.models.ArticleDetailRes;
import com.belvalin.regulation.models.CheckVersionRes;
import com.belvalin.regulation.models.DictData;
import com.belvalin.regulation.models.FirstColumnRes;
import com.belvalin.regulation.models.LawColumnRes;
import com.belvalin.regulation.models.LawDetailRes;
import com.belvalin.regulation.models.LawDicData;
import com.belvalin.regulation.models.QueryArticleByGroupRes;
import com.belvalin.regulation.models.QueryLawByGroupRes;
import com.belvalin.regulation.models.QueryLawRes;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's own path, which must end
 * in a slash; paths without the appLaw/ prefix land directly under it. The three apiGetLawsList
 * overloads share one path. The String one is encoded by whichever converter Retrofit was built
 * with. The RequestBody one is sent as given but labelled application/json by its header. The map
 * one is form-encoded and rejects a null map, key or value. apiLogout omits logId when it is
 * passed null. API_LOGOUT and API_REGULATIONS_LIST hold the same path, so apiLogout and apiMenu
 * reach one endpoint.
 */
public interface WebApi {

    // --------------------------------接口--------------------------------//
    /**
     * 获取法律法规的词典
     **/
    public static final String API_LAW_DIC = "appLaw/getLawDicData.do";

    /**
     * 获取法律法规的一级栏目列表
     **/
    public static final String API_LAW_COLUMN = "appLaw/lawColumn.do";

    /**
     * 获取法律法规的一级栏目下的列表栏目列表
     **/
    public static final String API_FIRST_COL = "getFirstColumn.do";

    /**
     * 获取法律法规列表
     **/
    public static final String API_QUERY_LAWS_LIST = "appLaw/queryLaw.do";

    /**
     * 获取文章列表（按栏目分组）
     **/
    public static final String API_QUERY_ARTICLES_BY_GROUP = "queryExport.do";

    /**
     * 获取法律法规列表（按栏目分组）
     **/
    public static final String API_QUERY_LAWS_BY_GROUP = "queryLawByGroup.do";

    /**
     * 获取法规法律的详细
     **/
    public static final String API_GET_LAW_DETAIL = "appLaw/queryLawById.do";

    /**
     * 获取文章（解读）详情
     **/
    public static final String API_GET_ARTICLE_DETAIL = "queryExportById.do";

    /**
     * 检查app最新版本的升级信息 <br>
     **/
    public static final String API_CHECK_VERSION = "detail.do";

    /**
     * 退出登陆 <br>
     */
    public static final String API_LOGOUT = "coop/query_red_list_for_mobile";

    /**
     * 更多里的法规底库列表 <br>
     */
    public static final String API_REGULATIONS_LIST = "coop/query_red_list_for_mobile";

    /**
     * 获取法律法规的词典
     **/
    @POST(API_LAW_DIC)
    Observable<LawDicData> apiGetDic();

    /**
     * 获取法律法规的一级栏目列表
     **/
    @POST(API_LAW_COLUMN)
    Observable<LawColumnRes> apiGetLawColumns();

    /**
     * 获取法律法规的一级栏目列表
     **/
    @POST(API_FIRST_COL)
    Observable<FirstColumnRes> apiGetFirstColumns();

    /**
     * 获取法律法规的基本信息
     **/
    @POST(API_QUERY_LAWS_LIST)
    Observable<QueryLawRes> apiGetLawsList(@Body String reqBody);

    /**
     * 获取法律法规的基本信息
     **/
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST(API_QUERY_LAWS_LIST)
    Observable<QueryLawRes> apiGetLawsList(@FieldMap Map<String, String> options);

    /**
     * 获取法律法规的基本信息
     **/
    @Headers("Content-Type:application/json")
    @POST(API_QUERY_LAWS_LIST)
    Observable<QueryLawRes> apiGetLawsList(@Body RequestBody reqBody);

    /**
     * 按栏目获取文章列表
     **/
    @Headers("Content-Type:application/json")
    @POST(API_QUERY_ARTICLES_BY_GROUP)
    Observable<QueryArticleByGroupRes> apiGetArticlesListByGroup(@Body RequestBody reqBody);

    /**
     * 按栏目法规的列表
     **/
    @Headers("Content-Type:application/json")
    @POST(API_QUERY_LAWS_BY_GROUP)
    Observable<QueryLawByGroupRes> apiGetLawsListByGroup(@Body RequestBody reqBody);

    /**
     * 根据id 获取法规详细
     **/
    @Headers("Content-Type:application/json")
    @POST(API_GET_LAW_DETAIL)
    Observable<LawDetailRes> apiGetLawsDetailById(@Body RequestBody reqBody);

    /**
     * 根据id 获取文章（解读）详细
     **/
    @Headers("Content-Type:application/json")
    @POST(API_GET_ARTICLE_DETAIL)
    Observable<ArticleDetailRes> apiGetArticleDetailById(@Body RequestBody reqBody);

    /**
     * 检查app最新版本的升级信息 <br>
     **/
    @POST(API_CHECK_VERSION)
    Observable<CheckVersionRes> apiUpdate(@Body String reqBody);

    /**
     * 退出登陆 <br>
     */
    @FormUrlEncoded
    @POST(API_LOGOUT)
    Observable<DictData> apiLogout(@Field("logId") String logId);

    /**
     * 更多里的法规底库列表 <br>
     */
    @FormUrlEncoded
    @POST(API_REGULATIONS_LIST)
    Observable<DictData> apiMenu(@FieldMap Map<String, String> options);

}
