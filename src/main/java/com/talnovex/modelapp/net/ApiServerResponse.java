/*
 * Wraps each remote call of the service from RetrofitManager.INSTANCE in one void method: the
 * caller passes request data and a RetrofitObserver, and the method gets the service, applies the
 * shared RxUtil.rxObservableSchedulerHelper() transformer and subscribes the observer, so results
 * come back only through the observer's callbacks. The class keeps no state besides its lazily
 * created single instance, which callers get through getInstence. Most methods take a Map of
 * parameters and pass it on unchanged. uploadImg takes a multipart part, uploadArr takes a map of
 * request bodies, and the two Wx calls take plain strings.
 */
package com.talnovex.modelapp.net;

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
import com.talnovex.modelapp.utils.RxUtil;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiServerResponse {
    /**
     * The single shared instance; it stays null until the first getInstence call creates it.
     */
    private static ApiServerResponse apiServerResponse;

    /**
     * Checks the field once without a lock so later calls skip synchronization, then locks on the
     * class object and checks again, so two threads that both pass the first check still create
     * only one instance.
     */
    public static ApiServerResponse getInstence() {
        if (apiServerResponse == null) {
            synchronized (ApiServerResponse.class) {
                // Second check: another thread may have created the instance while this one waited
                // for the lock.
                if (apiServerResponse == null) {
                    apiServerResponse = new ApiServerResponse();
                }
            }
        }
        return apiServerResponse;
    }

    /**
     * Sends one multipart part; the observer gets a BaseResponse<ImageEntity>, so RetrofitObserver
     * passes it to onSuccess only when its code is 1.
     */
    public void uploadImg(MultipartBody.Part file, RetrofitObserver<BaseResponse<ImageEntity>> observer) {
        // Subscribing is what starts the request; each run of this method builds and subscribes a
        // new chain, so two calls send two requests.
        RetrofitManager.INSTANCE.getService().uploadImg(file)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }

    /**
     * Takes a map of RequestBody values instead of a single part and passes it on unchanged; it
     * reports the same ImageEntity result type as uploadImg.
     */
    public void uploadArr(Map<String, RequestBody> paramValu, RetrofitObserver<BaseResponse<ImageEntity>> observer) {
        RetrofitManager.INSTANCE.getService().uploadArr(paramValu)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }

    /**
     * The payload is typed as Object, so only the code carried by BaseResponse decides which
     * observer callback runs; onSuccess receives the untyped response.
     */
    public void send(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().send(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * The four strings go to the service as separate arguments. The result type is WXLoginBean
     * rather than a BaseResponse, so RetrofitObserver.onNext checks its runtime type: unless that
     * bean is itself a BaseResponse, the value goes to onOtherSuccess, never onSuccess, and no
     * code check or login redirect applies.
     */
    public void getWxToken(String appid, String secret, String code, String grant_type, RetrofitObserver<WXLoginBean> observer) {
        RetrofitManager.INSTANCE.getService().getWxToken(appid, secret, code, grant_type)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Same routing as getWxToken: the WxInfoBean result reaches the observer through
     * onOtherSuccess unless it is a BaseResponse.
     */
    public void getWxInfo(String accesstoken, String openid, RetrofitObserver<WxInfoBean> observer) {
        RetrofitManager.INSTANCE.getService().getWxInfo(accesstoken, openid)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Yields the same BaseResponse<LoginEntity> type as mobileLogin and changemobile, so one
     * observer subclass written for that type fits all three calls.
     */
    public void third(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<LoginEntity>> observer) {
        RetrofitManager.INSTANCE.getService().third(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * The parameters go through as one map and the method adds no fields of its own, so every key
     * the server expects must already be in paramMap.
     */
    public void mobileLogin(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<LoginEntity>> observer) {
        RetrofitManager.INSTANCE.getService().mobileLogin(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }

    /**
     * A code other than 1 or 10086 goes to onServiceError, which does nothing unless the observer
     * overrides it, so by default a failed lookup produces no callback beyond onComplete.
     */
    public void getUserInfo(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<UserInfoBean>> observer) {
        RetrofitManager.INSTANCE.getService().getUserInfo(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }

    public void getAnnouncelist(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<NoticeBean>> observer) {
        RetrofitManager.INSTANCE.getService().getAnnouncelist(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getCategoryList(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<ModelCategoryBean>> observer) {
        RetrofitManager.INSTANCE.getService().getCategoryList(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getModelDailyList(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<DailyBean>> observer) {
        RetrofitManager.INSTANCE.getService().getModelDailyList(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * This list call and getFanslist below both take a plain map and differ only in endpoint and
     * result bean, FollowBean versus FansBean.
     */
    public void getFollowlist(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<FollowBean>> observer) {
        RetrofitManager.INSTANCE.getService().getFollowlist(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getFanslist(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<FansBean>> observer) {
        RetrofitManager.INSTANCE.getService().getFanslist(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Carries no typed payload; with a code of 1, onSuccess receives the BaseResponse<Object>
     * itself.
     */
    public void setFollow(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().setFollow(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * getEvaluateLabel also returns LabelBean, so the same observer type can serve both calls.
     */
    public void getLabel(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<LabelBean>> observer) {
        RetrofitManager.INSTANCE.getService().getLabel(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getDailyInfo(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<DailyInfoBean>> observer) {
        RetrofitManager.INSTANCE.getService().getDailyInfo(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getProvinceList(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<ProvinceListEntity>> observer) {
        RetrofitManager.INSTANCE.getService().getProvinceList(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getCityList(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<CityBean>> observer) {
        RetrofitManager.INSTANCE.getService().getCityList(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * The RealNamePayBean result differs from the PayBean returned by setRealName and
     * payModelInfo, so an observer typed for one does not compile for the other.
     */
    public void getRealOrderState(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<RealNamePayBean>> observer) {
        RetrofitManager.INSTANCE.getService().getRealOrderState(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Shares the BaseResponse<PayBean> result type with payModelInfo.
     */
    public void setRealName(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<PayBean>> observer) {
        RetrofitManager.INSTANCE.getService().setRealName(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void realName(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().realName(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getBaseInfo(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<BaseInfoBean>> observer) {
        RetrofitManager.INSTANCE.getService().getBaseInfo(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void setUserProfile(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().setUserProfile(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * getUnReadNews, getSystemNews and getOrderNews each need their own observer, since their
     * payload types UnReadNews, SystemNewsBean and OrderRemindNewsBean differ.
     */
    public void getUnReadNews(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<UnReadNews>> observer) {
        RetrofitManager.INSTANCE.getService().getUnReadNews(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getSystemNews(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<SystemNewsBean>> observer) {
        RetrofitManager.INSTANCE.getService().getSystemNews(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getOrderNews(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<OrderRemindNewsBean>> observer) {
        RetrofitManager.INSTANCE.getService().getOrderNews(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Errors thrown while the request runs reach RetrofitObserver.onError, which calls the page's
     * dismiss() and then hands the throwable to onNetError.
     */
    public void setReportDaily(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().setReportDaily(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getReportReason(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<ReportReasonBean>> observer) {
        RetrofitManager.INSTANCE.getService().getReportReason(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getEvaluateList(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<EvaluateListBean>> observer) {
        RetrofitManager.INSTANCE.getService().getEvaluateList(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void addDaily(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().addDaily(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void payModelInfo(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<PayBean>> observer) {
        RetrofitManager.INSTANCE.getService().payModelInfo(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getOrderList(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<OrderBean>> observer) {
        RetrofitManager.INSTANCE.getService().getOrderList(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void getEvaluateLabel(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<LabelBean>> observer) {
        RetrofitManager.INSTANCE.getService().getEvaluateLabel(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void evaluateOrder(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().evaluateOrder(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void deleteOrder(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().deleteOrder(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * getIncomeInfo and cashoutexp return different beans, IncomeBean and CashOutExplain, while
     * applyCashOut between them returns only an Object payload.
     */
    public void getIncomeInfo(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<IncomeBean>> observer) {
        RetrofitManager.INSTANCE.getService().getIncomeInfo(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void applyCashOut(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().applyCashOut(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void cashoutexp(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<CashOutExplain>> observer) {
        RetrofitManager.INSTANCE.getService().cashoutexp(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    public void delDaily(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().delDaily(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Returns a LoginEntity like the two login calls, unlike setUserProfile and the other calls
     * typed BaseResponse<Object>.
     */
    public void changemobile(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<LoginEntity>> observer) {
        RetrofitManager.INSTANCE.getService().changemobile(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
    /**
     * Like every method here, it returns nothing. A request is cancelled through the Disposable
     * that RetrofitObserver.onSubscribe hands to the page via addSubscribe.
     */
    public void deleteNews(Map<String,Object> paramMap, RetrofitObserver<BaseResponse<Object>> observer) {
        RetrofitManager.INSTANCE.getService().deleteNews(paramMap)
                .compose(RxUtil.rxObservableSchedulerHelper())
                .subscribe(observer);
    }
}
