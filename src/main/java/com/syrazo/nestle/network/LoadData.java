/*
 * Turns each Api constant and its caller arguments into a Retrofit request observable, and handles
 * two paths besides the plain request. getHttpParams turns the argument array into a map and adds
 * fixed fields for some endpoints: app version and OS, sysType, or paging. It then wraps the map
 * with toRequestBody and calls the matching method on one ApiService shared by all instances; the
 * file upload case builds a multipart part from a path instead. __requestProtocol answers Api.Test
 * locally after a one-second delay, and sends every other Api to the base class. __onError calls
 * UserInfoManager.exit when a logged-in request with an activity gets code 401.
 */
package com.syrazo.nestle.network;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.syrazo.nestle.BuildConfig;
import com.syrazo.nestle.entity.TestEntity;
import com.syrazo.nestle.manager.UserInfoManager;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.utils._Arrays;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * T is the payload type carried by the IHttpResult each request yields; the Api value passed in
 * selects the endpoint used in getHttpParams.
 */
public class LoadData<T> extends BaseRetrofitLoadData<Api, T> {


    /**
     * Created once when the class loads and shared by every LoadData instance, whatever T or
     * owner. ApiService must therefore declare every method the switch below calls. The field is
     * static, non-final and package-private, so other classes in this package can read or reassign
     * it.
     */
    static ApiService apiService = Retrofits.Companion.createApi(ApiService.class);

    /**
     * Constructor with no owning Activity or Fragment. The 401 handling in __onError needs the
     * inherited activity field to be non-null, and that depends on what this base constructor
     * sets.
     */
    public LoadData(Api api) {
        super(api);
    }

    /**
     * Passes the Activity to the base class; __onError reads the inherited activity field for its
     * 401 handling.
     */
    public LoadData(Api api, Activity activity) {
        super(api, activity);
    }

    /**
     * Fragment-owned variant. __onError still reads only the inherited activity field, so whether
     * the 401 exit can fire depends on how the base class fills that field here.
     */
    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
    }

    /**
     * Builds the request for the given api.
     *
     * @param api
     * @param args0 request arguments; for Upload, args0[0] is the file path
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] args0) throws Exception {
        // The base class's toMap flattens the argument array into a key/value map. Cases below add
        // keys with Map.put before the map becomes a body, so a caller-supplied pageCurrent,
        // pageSize, os, appVersion, sysType or goodsType is replaced by the fixed value.
        Map<String, Object> args = toMap(args0);
        // Each case maps one Api constant to one ApiService method and returns at once, so nothing
        // falls through. Most send the whole map as the body unchanged. Several constants call
        // methods with different names, e.g. RegisterOCR calls ocr, WithdrawSubmit calls withdraw,
        // GiftWriteHistory calls getShopWriteOffList and OfflineUpload calls offlineInfoUpload.
        switch (api) {
            /*
            * common
            * */
            case SystemConfig:
                // cast adapts the service call to the generic type. The outer cast to
                // Observable<IHttpResult<T>> is unchecked because of erasure, so a mismatch
                // between T and the real payload only fails later, where the result is used as T.
                return (Observable<IHttpResult<T>>) cast(apiService.systemConfig(toRequestBody(args)));

            case CheckVersion:
                // Version check and statistics both stamp the body with VERSION_NAME from
                // BuildConfig and the fixed os value ANDROID. Changing versionName in the build
                // therefore changes what these two calls report.
                args.put("appVersion", BuildConfig.VERSION_NAME);
                args.put("os", "ANDROID");
                return (Observable<IHttpResult<T>>) cast(apiService.checkVersion(toRequestBody(args)));

            case Statistics:
                args.put("appVersion", BuildConfig.VERSION_NAME);
                args.put("os", "ANDROID");
                return (Observable<IHttpResult<T>>) cast(apiService.statistics(toRequestBody(args)));

            case SendSms:
                // SMS send and auth-code check add sysType as the integer 2, while the paging
                // fields below are strings; toRequestBody decides how each type is encoded.
                args.put("sysType", 2);
                return (Observable<IHttpResult<T>>) cast(apiService.sendSms(toRequestBody(args)));

            case CheckAuthCode:
                args.put("sysType", 2);
                return (Observable<IHttpResult<T>>) cast(apiService.checkAuthCode(toRequestBody(args)));

            case CheckRegisterCode:
                return (Observable<IHttpResult<T>>) cast(apiService.checkRegisterCode(toRequestBody(args)));

            case Home:
                return (Observable<IHttpResult<T>>) cast(apiService.home(toRequestBody(args)));

            case RegisterOCR:
                return (Observable<IHttpResult<T>>) cast(apiService.ocr(toRequestBody(args)));

            case WxGoodsQR:
                return (Observable<IHttpResult<T>>) cast(apiService.wxGoodsQRCode(toRequestBody(args)));

            case WxGoodsQR2:
                return (Observable<IHttpResult<T>>) cast(apiService.wxGoodsQRCode2(toRequestBody(args)));

            case WxStoreQR:
                return (Observable<IHttpResult<T>>) cast(apiService.wxStoreQRCode(toRequestBody(args)));

            case WXMaterialQR:
                return (Observable<IHttpResult<T>>) cast(apiService.wxmaterialQRCode(toRequestBody(args)));

            case ArticleMsgInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.articleMsgInfo(toRequestBody(args)));

            case ArticleMaterialInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.articleMaterialInfo(toRequestBody(args)));

            case ArticleInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.articleInfo(toRequestBody(args)));
                
            case ConfirmNotice:
                return (Observable<IHttpResult<T>>) cast(apiService.confirmNotice(toRequestBody(args)));

            // The only case that ignores args and toRequestBody and reads the raw argument array
            // instead.
            case UploadFile: {
                // args0 must hold at least one element whose toString is a file path. An empty
                // array throws ArrayIndexOutOfBoundsException and a null first element throws
                // NullPointerException, both before any request is made. Whether the file exists
                // is not checked here.
                File file = new File(args0[0].toString());
                // Sends a single multipart part with the form field name file. Its file name is
                // the last path segment, e.g. /sdcard/pics/a.png gives a.png. The body is read
                // from the file through OkHttp's RequestBody.create with the media type fixed to
                // image/png.
                return (Observable<IHttpResult<T>>) cast(apiService.uploadFile(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))));
            }
            /*
            * user
            * */
            case Login:
                return (Observable<IHttpResult<T>>) cast(apiService.login(toRequestBody(args)));

            case Logout:
                return (Observable<IHttpResult<T>>) cast(apiService.logout(toRequestBody(args)));

            case Logoff:
                return (Observable<IHttpResult<T>>) cast(apiService.logoff(toRequestBody(args)));

            case Area:
                return (Observable<IHttpResult<T>>) cast(apiService.area(toRequestBody(args)));

            case AreaAll:
                return (Observable<IHttpResult<T>>) cast(apiService.areaAll(toRequestBody(args)));

            case ResetPwd:
                return (Observable<IHttpResult<T>>) cast(apiService.resetPwd(toRequestBody(args)));

            case Register:
                return (Observable<IHttpResult<T>>) cast(apiService.register(toRequestBody(args)));

            case RegisterInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.registerInfo(toRequestBody(args)));
            /*
            * 商城
            * */
            case OrderList:
                // Paged list endpoints share this pattern: pageCurrent is whatever the base
                // class's _getNextPage returns, and pageSize is the string 20. Changing the page
                // size means editing every such case across orders, goods, after-sales,
                // withdrawals, staff, coupons, outbound and topics.
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.orderList(toRequestBody(args)));

            case OrderInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.orderInfo(toRequestBody(args)));

            case OrderStatusCount:
                return (Observable<IHttpResult<T>>) cast(apiService.orderStatusCount(toRequestBody(args)));

            case AppOrderCancel:
                return (Observable<IHttpResult<T>>) cast(apiService.appOrderCancel(toRequestBody(args)));

            case AppOrderTake:
                return (Observable<IHttpResult<T>>) cast(apiService.appOrderTake(toRequestBody(args)));

            case GoodsCategory:
                return (Observable<IHttpResult<T>>) cast(apiService.goodsCategory(toRequestBody(args)));

            case GoodsLabel:
                return (Observable<IHttpResult<T>>) cast(apiService.goodsLabel(toRequestBody(args)));

            case GoodsList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                // A store main account sends goodsType only if the caller put one in args. Every
                // other account is forced to goodsType 2, which overwrites any caller value.
                if (!UserInfoManager.INSTANCE.isStoreMainAccount()) {
                    args.put("goodsType", "2");
                }
                return (Observable<IHttpResult<T>>) cast(apiService.goodsList(toRequestBody(args)));

            case GoodsInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.goodsInfo(toRequestBody(args)));

            case GoodsCommentList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.goodsCommentList(toRequestBody(args)));

            case GoodsAdv:
                return (Observable<IHttpResult<T>>) cast(apiService.goodsAdv(toRequestBody(args)));

            case GoodsCouponActive:
                return (Observable<IHttpResult<T>>) cast(apiService.goodsCouponActive(toRequestBody(args)));

            case AddDownloadCount:
                return (Observable<IHttpResult<T>>) cast(apiService.addDownloadCount(toRequestBody(args)));

            case AddShareCount:
                return (Observable<IHttpResult<T>>) cast(apiService.addShareCount(toRequestBody(args)));

            case AppAfterList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterList(toRequestBody(args)));

            case AppAfterInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterInfo(toRequestBody(args)));

            case AppAfterCreate:
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterCreate(toRequestBody(args)));

            case AppAfterUploadLogistics:
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterUploadLogistics(toRequestBody(args)));

            case AppAfterCancel:
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterCancel(toRequestBody(args)));

            case AppAfterPreOrder:
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterPreOrder(toRequestBody(args)));

            case AppAfterCalc:
                return (Observable<IHttpResult<T>>) cast(apiService.appAfterCalc(toRequestBody(args)));

            case AppOrderList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.appOrderList(toRequestBody(args)));

            case AppOrderInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.appOrderInfo(toRequestBody(args)));

            case LogisticsCompany:
                return (Observable<IHttpResult<T>>) cast(apiService.logisticsCompany(toRequestBody(args)));

            case Logistics:
                return (Observable<IHttpResult<T>>) cast(apiService.logistics(toRequestBody(args)));

            case LogisticsList:
                return (Observable<IHttpResult<T>>) cast(apiService.logisticsList(toRequestBody(args)));

            case AfterList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.afterList(toRequestBody(args)));

            case AfterInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.afterInfo(toRequestBody(args)));

            case EarningsInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.earningsInfo(toRequestBody(args)));

            case MaterialList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.materialList(toRequestBody(args)));

            case MaterialCategory:
                return (Observable<IHttpResult<T>>) cast(apiService.materialCategory(toRequestBody(args)));

            // The withdrawal listings WithdrawOrderInfo, WithdrawOrderInfo2, WithdrawOrder and
            // WithdrawHistory are all paged; WithdrawSubmit and WithPreview send args as given.
            case WithdrawOrderInfo:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.withdrawOrderInfo(toRequestBody(args)));

            case WithdrawOrderInfo2:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.withdrawOrderInfo2(toRequestBody(args)));

            case WithdrawOrder:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.withdrawOrder(toRequestBody(args)));

            case WithdrawHistory:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.withdrawHistory(toRequestBody(args)));

            case WithdrawSubmit:
                return (Observable<IHttpResult<T>>) cast(apiService.withdraw(toRequestBody(args)));

            case WithPreview:
                return (Observable<IHttpResult<T>>) cast(apiService.withPreview(toRequestBody(args)));
            /*
             * 老版本
             * */
            case OldMoneyManager:
                return (Observable<IHttpResult<T>>) cast(apiService.oldMoneyManager(toRequestBody(args)));

            case OldMoneyHistory:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.oldMoneyHistory(toRequestBody(args)));

            case OldAfterOrderList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.oldAfterOrderList(toRequestBody(args)));

            case OldOrderList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.oldOrderList(toRequestBody(args)));

            case OldOrderDetail:
                return (Observable<IHttpResult<T>>) cast(apiService.oldOrderDetail(toRequestBody(args)));

            case OldWithdrawSubmit:
                return (Observable<IHttpResult<T>>) cast(apiService.oldWithdrawSubmit(toRequestBody(args)));

            case OldMoneyOrder:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.oldMoneyOrder(toRequestBody(args)));
            /*
            * 设置
            * */
            case StoreInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.storeInfo(toRequestBody(args)));

            case StoreSales:
                return (Observable<IHttpResult<T>>) cast(apiService.storeSales(toRequestBody(args)));

            case UpdateLogo:
                return (Observable<IHttpResult<T>>) cast(apiService.updateLogo(toRequestBody(args)));
            /*
            * 员工
            * */
            case AccountList:
                // Account, employee and staff listings are paged, while the info, edit, delete and
                // reset calls for the same records send args unchanged.
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.accountList(toRequestBody(args)));

            case AccountInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.accountInfo(toRequestBody(args)));

            case AccountEdit:
                return (Observable<IHttpResult<T>>) cast(apiService.accountEdit(toRequestBody(args)));

            case AccountDel:
                return (Observable<IHttpResult<T>>) cast(apiService.accountDel(toRequestBody(args)));

            case EmployeeList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.employeeList(toRequestBody(args)));

            case EmployeeInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.employeeInfo(toRequestBody(args)));
            /*
            * 员工设置
            * */
            case StaffList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.staffList(toRequestBody(args)));

            case StaffInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.staffInfo(toRequestBody(args)));

            case StaffEdit:
                return (Observable<IHttpResult<T>>) cast(apiService.staffEdit(toRequestBody(args)));
            /*
            * 员工设置
            * */
            case StaffReset:
                return (Observable<IHttpResult<T>>) cast(apiService.staffReset(toRequestBody(args)));

            case MemberInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.memberInfo(toRequestBody(args)));
                /*
            * 员工业绩
            * */
            case StaffSales:
                return (Observable<IHttpResult<T>>) cast(apiService.staffSales(toRequestBody(args)));
            /*
            * 数据销售
            * */
            case SalesInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.salesInfo(toRequestBody(args)));

            case SalesOrder:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.salesOrder(toRequestBody(args)));

            case PurchaseOrder:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.purchaseOrder(toRequestBody(args)));
            /*
            * 发票
            * */
            case InvoiceAdd:
                return (Observable<IHttpResult<T>>) cast(apiService.invoiceAdd(toRequestBody(args)));

            case InvoiceInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.invoiceInfo(toRequestBody(args)));

            /**
             * 扫码核销
             * */
            case GiftWriteHistory:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.getShopWriteOffList(toRequestBody(args)));

            case GiftWriteInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.getShopWriteInfo(toRequestBody(args)));

            case GetCoupon:
                return (Observable<IHttpResult<T>>) cast(apiService.getCoupon(toRequestBody(args)));

            /**
             * 优惠券
             * */
            case CouponGet:
                return (Observable<IHttpResult<T>>) cast(apiService.couponGet(toRequestBody(args)));

            // CouponUse and CouponUsed are paged, but CouponGet above sends no paging fields.
            case CouponUse:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.couponUse(toRequestBody(args)));

            case CouponUsed:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.couponUsed(toRequestBody(args)));

            case OutboundStaff:
                return (Observable<IHttpResult<T>>) cast(apiService.outboundStaff(toRequestBody(args)));

            case OutboundUser:
                return (Observable<IHttpResult<T>>) cast(apiService.outboundUser(toRequestBody(args)));

            case OutboundHistory:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.outboundHistory(toRequestBody(args)));

            case OutboundInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.outboundInfo(toRequestBody(args)));

            case OutBoundAdd:
                return (Observable<IHttpResult<T>>) cast(apiService.outboundAdd(toRequestBody(args)));

            case OutBoundExist:
                return (Observable<IHttpResult<T>>) cast(apiService.outboundCodeExist(toRequestBody(args)));

            case GiftWrite:
                return (Observable<IHttpResult<T>>) cast(apiService.giftWrite(toRequestBody(args)));

            case GiftGetType:
                return (Observable<IHttpResult<T>>) cast(apiService.giftGetType(toRequestBody(args)));

            case OutBoundRule:
                return (Observable<IHttpResult<T>>) cast(apiService.outBoundRule(toRequestBody(args)));


            case RuleInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.ruleInfo(toRequestBody(args)));
            /**
             * 使用帮助
             * */
            case StoreHelp:
                return (Observable<IHttpResult<T>>) cast(apiService.storeHelp(toRequestBody(args)));

            case StoreHelpSubmit:
                return (Observable<IHttpResult<T>>) cast(apiService.storeHelpSubmit(toRequestBody(args)));

            // TopicUpload sends the map through toRequestBody like the other calls, not as
            // multipart; only UploadFile builds a file part.
            case TopicUpload:
                return (Observable<IHttpResult<T>>) cast(apiService.topicUpload(toRequestBody(args)));

            case TopicList:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.topicList(toRequestBody(args)));

            case TopicInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.topicInfo(toRequestBody(args)));

            case BabyCheckHeight:
                return (Observable<IHttpResult<T>>) cast(apiService.babyCheckHeight(toRequestBody(args)));

            // TopicRank is paged but calls storeTopicRank, and TopicStoreInfo below calls
            // storeTopicInfo, so search by the service name when tracing these.
            case TopicRank:
                args.put("pageCurrent", _getNextPage());
                args.put("pageSize", "20");
                return (Observable<IHttpResult<T>>) cast(apiService.storeTopicRank(toRequestBody(args)));

            case TopicStoreInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.storeTopicInfo(toRequestBody(args)));

            /**
             * 购物车
             * */
            case ShopCarList:
                return (Observable<IHttpResult<T>>) cast(apiService.shopCarList(toRequestBody(args)));

            case ShopCarUpdate:
                return (Observable<IHttpResult<T>>) cast(apiService.shopCarUpdate(toRequestBody(args)));

            case ShopCarDel:
                return (Observable<IHttpResult<T>>) cast(apiService.shopCarDel(toRequestBody(args)));

            case ShopCarAdd:
                return (Observable<IHttpResult<T>>) cast(apiService.shopCarAdd(toRequestBody(args)));

            case ShopCarCount:
                return (Observable<IHttpResult<T>>) cast(apiService.shopCarCount(toRequestBody(args)));
            /**
             * 订单
             * */
            case OrderPreview:
                return (Observable<IHttpResult<T>>) cast(apiService.orderPreview(toRequestBody(args)));

            case OrderCreate:
                return (Observable<IHttpResult<T>>) cast(apiService.orderCreate(toRequestBody(args)));

            case PayPreview:
                return (Observable<IHttpResult<T>>) cast(apiService.payPreview(toRequestBody(args)));

            case PayInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.payInfo(toRequestBody(args)));

                /**
             * 线下交易
             * */
            case OfflineUpload:
                return (Observable<IHttpResult<T>>) cast(apiService.offlineInfoUpload(toRequestBody(args)));

            case PayResult:
                return (Observable<IHttpResult<T>>) cast(apiService.payResult(toRequestBody(args)));
            /**
             * 地址
             * */
            case AddressList:
                return (Observable<IHttpResult<T>>) cast(apiService.addressList(toRequestBody(args)));

            case AddressAdd:
                return (Observable<IHttpResult<T>>) cast(apiService.addressAdd(toRequestBody(args)));

            case AddressDel:
                return (Observable<IHttpResult<T>>) cast(apiService.addressDel(toRequestBody(args)));

            case AddressDefault:
                return (Observable<IHttpResult<T>>) cast(apiService.addressDefault(toRequestBody(args)));

            case AddressInfo:
                return (Observable<IHttpResult<T>>) cast(apiService.addressInfo(toRequestBody(args)));
        }
        // Reached for any Api constant without a case above, including Test; the caller then gets
        // a null observable rather than an exception.
        return null;
    }

    @Override
    protected void __onError(Api api, HttpRequest request, IHttpResult<T> result, boolean isParseError, String errorMessage) {
        if (result != null) {
            // All three conditions must hold. Calling "401".equals avoids a NullPointerException
            // when getCode returns null. Without an activity there is nothing to pass to exit, and
            // the isLogin check means that, e.g., code 401 with an activity set but isLogin false
            // leaves everything as it is.
            if ("401".equals(result.getCode()) && activity != null && UserInfoManager.INSTANCE.isLogin()) {
                UserInfoManager.INSTANCE.exit(activity);
            }
        }
    }

    /**
     * Takes over the request path only for Api.Test, which makes no ApiService call; every other
     * Api goes to super unchanged.
     */
    @Override
    protected void __requestProtocol(Api api, Object[] args) {
        if (api == Api.Test) {
            // Signals start before the delay, so listeners see start first and completion one
            // second later, in the same order as a network request.
            _onStart();
            // The no-argument Handler constructor binds to the calling thread's Looper and throws
            // on a thread without one. A Test request must therefore start on a Looper thread, and
            // the runnable runs on that same thread after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Builds a fixed successful result in code: success true, code 200 and a
                    // literal message.
                    JSONResult result = new JSONResult();
                    result.success = true;
                    result.code = "200";
                    result.message = "成功";
                    // Only Test reaches this runnable, so this switch always sets data. Another
                    // constant added to the if above would complete without data set here unless
                    // it also gets a case.
                    switch (api) {
                        case Test:
                            // The payload is a TestEntity built from a list of nine empty strings.
                            result.data = new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                            break;
                    }
                    // Delivers the result through the base class's _onComplete; no request is
                    // built and getHttpParams is not called on this path.
                    _onComplete(result);
                }
            }, 1000);
        } else {
            // Every real endpoint is passed to the base class with the original argument array
            // untouched.
            super.__requestProtocol(api, args);
        }
    }
}
