package com.syrazo.nestle.network

/**
 * Request identifiers. LoadingHelper passes this type as the first type parameter of
 * _BaseLoadingHelper. Some pairs share the same comment, such as ArticleMaterialInfo and
 * ArticleInfo, Logistics and LogisticsList, and AfterList and AppAfterList. They are still
 * separate constants, so a request tagged with one never matches the other.
 */
enum class Api {
    Test,
    //文件上传
    UploadFile,
    //检查更新
    CheckVersion,
    //单个商品二维码
    WxGoodsQR,
    //多个商品二维码
    WxGoodsQR2,
    //生成商家二维码
    WxStoreQR,
    //内容中心-生成二维码
    WXMaterialQR,
    //内容中心-文章详情
    ArticleMaterialInfo,
    //内容中心-文章详情
    ArticleInfo,
    //内容中心-公众号详情
    ArticleMsgInfo,
    //系统配置
    SystemConfig,
    //推广数据
    Statistics,
    //消息阅读
    ConfirmNotice,
    //商品素材
    GoodsAdv,
    //下载素材+1
    AddDownloadCount,
    //分享素材+1
    AddShareCount,

    //登录
    Login,
    //退出
    Logout,
    //注销
    Logoff,
    //品牌大区列表
    Area,
    //品牌大区列表（老项目）
    AreaAll,
    //通过旧密码重置密码
    ResetPwd,
    //注册
    Register,
    //注册信息
    RegisterInfo,
    //注册识别
    RegisterOCR,
    //发送验证码
    SendSms,
    //验证验证码
    CheckAuthCode,
    //检验经销商邀请码
    CheckRegisterCode,
    //专卖店信息
    StoreInfo,
    //专卖店销售额
    StoreSales,
    //修改专卖店logo
    UpdateLogo,
    //点餐员列表
    EmployeeList,
    //点餐员信息
    EmployeeInfo,
    //员工列表
    StaffList,
    //员工信息
    StaffInfo,
    //员工修改员工信息
    StaffEdit,
    //重置员工密码
    StaffReset,
    //根据员工手机号查看订单
    StaffSales,
    //专卖店员工列表
    AccountList,
    //查看专卖店子账号信息
    AccountInfo,
    //修改专卖店子账号信息
    AccountEdit,
    //删除专卖店子账号
    AccountDel,

    //收益提现：首页
    EarningsInfo,
    //收益提现：提现申请
    WithdrawSubmit,
    //代理商提现 提现单列表
    WithdrawOrder,
    //代理商提现 提现单详情
    WithdrawOrderInfo,
    //点餐员 提现单详情
    WithdrawOrderInfo2,
    //点餐员 提现历史
    WithdrawHistory,
    //收益提现点餐员 预览佣金收入
    WithPreview,

    //点餐员销售明细首页
    SalesInfo,
    //点餐员销售明细订单列表
    SalesOrder,
    //专卖店分佣采购单
    PurchaseOrder,
    //电子发票申请
    InvoiceAdd,
    //获取已经申请的发票
    InvoiceInfo,
    //点餐员出库员工列表
    OutboundStaff,
    //员工或者点餐员出库列表
    OutboundUser,
    //专卖店出库历史列表
    OutboundHistory,
    //专卖店出库历史详情
    OutboundInfo,
    //店员信息查询
    MemberInfo,
    //店员营养师提交出库单
    OutBoundAdd,
    //是否Form查询是否存在未提交的出库单
    OutBoundExist,
    //门店营养师出库标准
    OutBoundRule,
    //获取宝宝身高体重达的标准
    RuleInfo,
    //专卖店求助
    StoreHelp,
    //专卖店提交求助信息
    StoreHelpSubmit,
    //专卖店求助任务列表
    TopicList,
    //专卖店求助任务详情
    TopicInfo,
    //专卖店求助上传数据
    TopicUpload,
    //运营的营养师求助任务排名列表
    TopicRank,
    //运营的营养师求助任务指定门店详情
    TopicStoreInfo,
    //身高标准验证
    BabyCheckHeight,

    //商品分类
    GoodsCategory,
    //商品标签
    GoodsLabel,
    //商品列表
    GoodsList,
    //商品详情
    GoodsInfo,
    //商城获取指定活动的优惠券
    GoodsCouponActive,
    //商品评论列表
    GoodsCommentList,
    //订单数量
    OrderStatusCount,
    //订单列表
    OrderList,
    //订单详情
    OrderInfo,
    //代下单列表
    AppOrderList,
    //代下单详情
    AppOrderInfo,
    //代下单确认订单
    AppOrderTake,
    //代下单取消订单
    AppOrderCancel,
    //物流跟踪
    Logistics,
    //物流跟踪
    LogisticsList,
    //售后列表
    AfterList,
    //售后详情
    AfterInfo,
    //售后列表
    AppAfterList,
    //售后详情
    AppAfterInfo,
    //提交物流id
    AppAfterUploadLogistics,
    //申请售后单
    AppAfterCreate,
    //取消售后单
    AppAfterCancel,
    //预生成售后单
    AppAfterPreOrder,
    //售后计算
    AppAfterCalc,
    //物流公司列表
    LogisticsCompany,

    //内容-首页
    Home,
    //内容-小贴士及更多列表
    MaterialList,
    //内容-更多分类列表
    MaterialCategory,

    //礼品-使用礼品券记录
    GiftWriteHistory,
    //礼品-使用详情
    GiftWriteInfo,
    //礼品-使用礼品券
    GiftWrite,
    //礼品-领取类型
    GiftGetType,

    //优惠券-领取
    GetCoupon,
    //优惠券-获取可领取的优惠券列表
    CouponGet,
    //优惠券-用户已经领取的优惠券列表
    CouponUse,
    //优惠券-用户已经使用过的优惠券列表
    CouponUsed,

    //购物车-列表
    ShopCarList,
    //购物车-修改商品选取状态和购买数量
    ShopCarUpdate,
    //购物车-删除
    ShopCarDel,
    //购物车-商品加入购物车
    ShopCarAdd,
    //购物车-加入购物车的商品总数量
    ShopCarCount,

    //订单-预览信息
    OrderPreview,
    //订单-生成订单
    OrderCreate,

    //地址-收货地址列表
    AddressList,
    //地址-保存收货地址
    AddressAdd,
    //地址-删除
    AddressDel,
    //地址-设置默认地址
    AddressDefault,
    //地址-收货地址详情
    AddressInfo,

    //支付-支付方式列表
    PayPreview,
    //支付-订单信息
    PayInfo,
    //支付-支付结果
    PayResult,

    //离线操作提交
    OfflineUpload,

    /**
     * The Old group has no comments. Several of its names sit beside current ones, such as
     * OldOrderList and OrderList, or OldWithdrawSubmit and WithdrawSubmit. AreaAll is likewise
     * marked for the old project. Each is its own constant, so switching a screen between an Old
     * entry and its counterpart changes which request it is tagged with.
     */
    OldAfterOrderList,
    OldOrderList,
    OldOrderDetail,
    OldMoneyManager,
    OldMoneyOrder,
    OldMoneyHistory,
    OldWithdrawSubmit,
}
