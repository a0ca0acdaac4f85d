/*
 * Declares the backend HTTP calls as Retrofit methods that each return an RxJava Observable, so a
 * request is only sent when that Observable is subscribed. Nearly every call posts form fields
 * from a map built by the caller and expects a BaseResponse envelope around a typed payload, or
 * Object where no payload type is declared. Two GET calls go to the WeChat OAuth service with
 * query parameters and read its raw JSON without the envelope. The token call must run first,
 * because the profile call needs the token and openid it returns. Two multipart calls upload
 * images and both yield an ImageEntity.
 */
package com.talnovex.modelapp.api;

import com.talnovex.modelapp.bean.BaseInfoBean;
import com.talnovex.modelapp.bean.CashOutExplain;
import com.talnovex.modelapp.bean.CityBean;
import com.talnovex.modelapp.bean.DailyBean;
import com.talnovex.modelapp.bean.DailyInfoBean;
import com.talnovex.modelapp.bean.EvaluateListBean;
import com.talnovex.modelapp.bean.FansBean;
import com.talnovex.modelapp.bean.FollowBean;
import com.talnovex.modelapp.bean.ImageEntity;
import com.talnovex.modelapp.bean.IncomeBean;
import com.talnovex.modelapp.bean.LabelBean;
import com.talnovex.modelapp.bean.LoginEntity;
import com.talnovex.modelapp.bean.ModelCategoryBean;
import com.talnovex.modelapp.bean.NoticeBean;
import com.talnovex.modelapp.bean.OrderBean;
import com.talnovex.modelapp.bean.OrderRemindNewsBean;
import com.talnovex.modelapp.bean.PayBean;
import com.talnovex.modelapp.bean.ProvinceListEntity;
import com.talnovex.modelapp.bean.RealNamePayBean;
import com.talnovex.modelapp.bean.ReportReasonBean;
import com.talnovex.modelapp.bean.SystemNewsBean;
import com.talnovex.modelapp.bean.UnReadNews;
import com.talnovex.modelapp.bean.UserInfoBean;
import com.talnovex.modelapp.bean.WXLoginBean;
import com.talnovex.modelapp.bean.WxInfoBean;
import com.talnovex.modelapp.net.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime. Relative paths such as User/info resolve against
 * the base URL of the Retrofit instance, while absolute URLs like the two WeChat ones ignore it.
 */
public interface ApiService {


    /**
     * In every FieldMap call, each map entry becomes one form field and its value is converted to
     * a string. Retrofit rejects a null key or value with an IllegalArgumentException before
     * sending, and an empty map sends an empty form.
     */
    @FormUrlEncoded
    @POST("User/mobilelogin")
    Observable<BaseResponse<LoginEntity>> mobileLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sms/send")
    Observable<BaseResponse<Object>> send(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/baseinfo")
    Observable<BaseResponse<BaseInfoBean>> getBaseInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/info")
    Observable<BaseResponse<UserInfoBean>> getUserInfo(@FieldMap Map<String, Object> params);
    //第一微信请求网络 获取公众号openid和access_token
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WXLoginBean> getWxToken(@Query("appid") String appid, @Query("secret") String secret,
                                       @Query("code") String code, @Query("grant_type") String type);

    /**
     * Second OAuth step: takes the access_token and openid from the WXLoginBean returned by
     * getWxToken, and parses the reply straight into WxInfoBean with no BaseResponse envelope.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<WxInfoBean> getWxInfo(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * Yields the same LoginEntity payload as mobileLogin and changemobile, so all three results
     * share one type.
     */
    @FormUrlEncoded
    @POST("User/third")
    Observable<BaseResponse<LoginEntity>> third(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/profile")
    Observable<BaseResponse<Object>> setUserProfile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("dynamic/del")
    Observable<BaseResponse<Object>> delDaily(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/follow")
    Observable<BaseResponse<Object>> setFollow(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/changemobile")
    Observable<BaseResponse<LoginEntity>> changemobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/income")
    Observable<BaseResponse<IncomeBean>> getIncomeInfo(@FieldMap Map<String, Object> params);

    /**
     * Sends exactly one pre-built multipart part, whose name, file name and body are all fixed by
     * the caller when it creates the Part.
     */
    @Multipart
    @POST("common/uploadArr")
    Observable<BaseResponse<ImageEntity>> uploadImg(@Part MultipartBody.Part items);

    @FormUrlEncoded
    @POST("User/applycashout")
    Observable<BaseResponse<Object>> applyCashOut(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("index/areaList")
    Observable<BaseResponse<ProvinceListEntity>> getProvinceList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/realname")
    Observable<BaseResponse<Object>> realName(@FieldMap Map<String, Object> params);


    /**
     * Each map key becomes a part name and its RequestBody becomes the part content, so several
     * files or fields can go in one request. The payload type matches uploadImg.
     */
    @Multipart
    @POST("Common/uploadArr")
    Observable<BaseResponse<ImageEntity>> uploadArr(@PartMap Map<String, RequestBody> requestBodyMap);

    @FormUrlEncoded
    @POST("Dynamic/category")
    Observable<BaseResponse<ModelCategoryBean>> getCategoryList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Dynamic/add")
    Observable<BaseResponse<Object>> addDaily(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Dynamic/index")
    Observable<BaseResponse<DailyBean>> getModelDailyList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Dynamic/info")
    Observable<BaseResponse<DailyInfoBean>> getDailyInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Order/index")
    Observable<BaseResponse<OrderBean>> getOrderList(@FieldMap Map<String, Object> params);

    /**
     * Returns a PayBean, the same payload type that setRealName gets back from User/realname.
     */
    @FormUrlEncoded
    @POST("Pay/preporder")
    Observable<BaseResponse<PayBean>> payModelInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Dynamic/report_reason")
    Observable<BaseResponse<ReportReasonBean>> getReportReason(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Dynamic/report")
    Observable<BaseResponse<Object>> setReportDaily(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Order/delete")
    Observable<BaseResponse<Object>> deleteOrder(@FieldMap Map<String, Object> params);

    /**
     * getUnReadNews, getSystemNews, getOrderNews and deleteNews all post to Index paths, each with
     * its own payload type.
     */
    @FormUrlEncoded
    @POST("Index/news")
    Observable<BaseResponse<UnReadNews>> getUnReadNews(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/systemnews")
    Observable<BaseResponse<SystemNewsBean>> getSystemNews(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/ordernews")
    Observable<BaseResponse<OrderRemindNewsBean>> getOrderNews(@FieldMap Map<String, Object> params);

    /**
     * Shares LabelBean with getLabel, though this call posts to Order/label and getLabel posts to
     * Dynamic/label.
     */
    @FormUrlEncoded
    @POST("Order/label")
    Observable<BaseResponse<LabelBean>> getEvaluateLabel(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Order/evaluatelist")
    Observable<BaseResponse<EvaluateListBean>> getEvaluateList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Order/evaluate")
    Observable<BaseResponse<Object>> evaluateOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/deletenews")
    Observable<BaseResponse<Object>> deleteNews(@FieldMap Map<String, Object> params);

    /**
     * Posts to the same User/realname path as realName but parses the payload as PayBean rather
     * than an untyped Object, so choose the method by which result is needed.
     */
    @FormUrlEncoded
    @POST("User/realname")
    Observable<BaseResponse<PayBean>> setRealName(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/cashoutexp")
    Observable<BaseResponse<CashOutExplain>> cashoutexp(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/citylist")
    Observable<BaseResponse<CityBean>> getCityList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/getRealOrderState")
    Observable<BaseResponse<RealNamePayBean>> getRealOrderState(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Dynamic/label")
    Observable<BaseResponse<LabelBean>> getLabel(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/fanslist")
    Observable<BaseResponse<FansBean>> getFanslist(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("User/followlist")
    Observable<BaseResponse<FollowBean>> getFollowlist(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("Index/announcelist")
    Observable<BaseResponse<NoticeBean>> getAnnouncelist(@FieldMap Map<String, Object> params);

}
