/*
 * Holds the server's endpoint paths as string constants, one field per remote call, with no
 * methods or state, and callers read the fields directly. The paths fall into groups by their
 * first segment, such as /mobile/login, /mobile/user, /mobile/captcha, /info, /index, /current,
 * /user and /sysmanage. Each path ends in .dos or .app, and that suffix is part of the path and
 * must be kept exactly. The string-valued fields are compile-time constants, so code that reads
 * them gets the value copied in when it is compiled.
 */
package com.zx.xrs.http;

/**
 * 接口路径常量
 */
public class HttpClientConstant {

	/**
	 * AutoLogin here and AutoLoginIn further down point to different paths (autoLogin.dos versus
	 * autoStaticLogin.dos), and so does AutoLoginInSMS. Choose among them by path, because the
	 * names differ only by a suffix.
	 */
	public static final String PTP_OUT_AutoLogin = "/mobile/login/autoLogin.dos";
	public static final String PTP_OUT_IsLoginIn = "/mobile/login/isLogin.dos";
	public static final String PTP_OUT_GetAppVersion = "/user/getAppVersion.dos";
	/**
	 * The suffix cannot be inferred from the group: /mobile/user holds .app paths like this one
	 * and also .dos paths such as getHelpInfos.dos, and /info mixes the two in the same way.
	 */
	public static final String PTP_OUT_GetID="/mobile/user/getRealNameVerifyInfo.app";//认证信息获取
	public static final String PTP_OUT_PruductMore = "/info/getProMoreInfoForApp.dos";
	public static final String PTP_OUT_GetBankCard="/mobile/user/getBankCardNum.app";//获取绑定银行卡
	public static final String PTP_OUT_SetCardPay="/mobile/user/bindQkPayCard.app";//设置银行卡
	public static final String PTP_OUT_DeleteCardPay= "/mobile/user/deleteQkPayCard.app";
	public static final String PTP_OUT_GetCardPay= "/mobile/user/getQkPayCardInfo.app";
	public static final String PTP_OUT_IDProve= "/mobile/user/realNameVerify.app";
    public static final String PTP_OUT_ChangeLoginPassword= "/mobile/user/updatePwdByOldpwd.app";							// 修改登录密码
    public static final String PTP_OUT_SecuritySet= "/mobile/user/getSecuritySet.app";							// 获取安全设置
    public static final String PTP_OUT_SendIdCode= "/mobile/captcha/sendCaptcha.dos";										//发送短信验证码
    public static final String PTP_OUT_CheckIdCode= "/mobile/captcha/validateCaptcha.dos";								//短信验证码验证
    public static final String PTP_OUT_ChangeLoginPasswordForSMS= "/mobile/user/updatePwdBySms.app";					// 短信修改登录密码
	public static final String PTP_OUT_CheckPassword= "/mobile/user/validateUserOldpwd.app";									//检验旧密码
	public static final String PTP_OUT_CheckStaticPassword= "/mobile/user/isClearGesturesPasswd.app";					// 判断是否之前存在手势密码
    public static final String PTP_OUT_DoGesturesPassword= "/mobile/user/saveGesturesPwd.app";						//保存手势密码
    public static final String PTP_OUT_UpdateGesturePassword= "";					// 更新手势密码
    public static final String PTP_OUT_IntegralRecord= "/info/getUserIntegralRecForApp.app"; 										// 积分
    public static final String PTP_OUT_AutoLoginIn = "/mobile/login/autoStaticLogin.dos"; 				// 密码自动登录
    public static final String PTP_OUT_AutoLoginInSMS = "/mobile/login/autoDynamicLogin.dos"; 			// 动态密码自动登录
    /**
     * This login pair mirrors the auto-login pair above: staticPwdLogin goes with autoStaticLogin,
     * and dynamicPwdLogin goes with autoDynamicLogin.
     */
    public static final String PTP_OUT_LoginIn = "/mobile/login/staticPwdLogin.dos"; 			 	// 密码登陆
    public static final String PTP_OUT_LoginInSMS = "/mobile/login/dynamicPwdLogin.dos";				 	// 动态密码登录
    /**
     * Registration uses /mobile/register and /mobile/sms, and the final submit (RegisterSMS) goes
     * back to /mobile/register. The SMS send and check paths here are separate from the
     * /mobile/captcha send and validate paths above.
     */
    public static final String PTP_OUT_CheckPhoneNum = "/mobile/register/validatePhone.dos";	 	// 检验注册新的手机号码
    public static final String PTP_OUT_SendSMS = "/mobile/sms/sendSmsPwd.dos";	 	// 发送注册获取短信密码
    public static final String PTP_OUT_CheckSMS= "/mobile/sms/validateSmsPwd.dos"; 	// 检验注册短信密码
	public static final String PTP_OUT_NewProductDetail = "/info/getNewProductInfoForApp.dos";							// 新手专区详情
	public static final String PTP_OUT_GetUpdate= "/mobile/user/getUserStatus.app"; 						// 我的平台更新
	public static final String PTP_OUT_GetUpdateBack= "/mobile/user/updateUserStatus.app"; 						// 我的平台返回（更新）
	public static final String PTP_OUT_Friends= "/info/getUserFriendShipForApp.app";										// 推荐好友列表
	public static final String PTP_OUT_SetFriendRemarks= "/info/updateUserFriendRemark.app"; 										// 给推荐好友设置备注
	public static final String PTP_OUT_ProfitPlan= "/info/getUserIncomePlanForApp.app"; 										// 收益规划
	public static final String PTP_OUT_GetHelpCenter= "/mobile/user/getHelpInfos.dos"; 								// 帮助中心-服务中心
	public static final String PTP_OUT_GetHelpSubCenter= "/mobile/user/getSubHelpInfos.dos"; 									// 提问和回答
	public static final String PTP_OUT_GetHelpDetail= "/mobile/user/getHelpAnswerInfos.dos"; 										// 问题列表
	/**
	 * The path carries a _v2 marker that the constant's name does not, so a version change means
	 * editing the value, not the name.
	 */
	public static final String PTP_OUT_GetAccountInfo= "/info/getUserAccountInfo_v2.app"; 								// 账户信息
	public static final String PTP_OUT_GetSignIn= "/info/userSignin.app"; 									//账户签到
	public static final String PTP_OUT_DoSignInGame= "/info/doTurnOverCardApp.app"; 									// 签到-翻牌
	/**
	 * Bank, province and city lists come from dictionary lookups under two groups: /index for
	 * banks and /sysmanage for provinces, with cities fetched as children of a parent dictionary
	 * entry.
	 */
	public static final String PTP_OUT_GetBank = "/index/getDictDataByType.app";	 	// 接入的银行列表
	public static final String PTP_OUT_GetProv = "/sysmanage/wmsSysDictdataByDictId.app";									// 省份列表
	public static final String PTP_OUT_GetCity = "/sysmanage/getChildDictDataByPdictDataId.app"; 		// 市区

	/**
	 * All payment and withdrawal calls sit under /index. The payment calls come in Send and Do
	 * pairs, one pair for bank-card payment and one for account-balance payment.
	 */
	public static final String PTP_OUT_RechargeType = "/index/checkUserInfo4Recharge.app";	 		// 充值方式 kb和缓冲
	public static final String PTP_OUT_Recharge = "/index/baofooRecharge.app"; 				// 真充
	public static final String PTP_OUT_SendPayForBanck = "/index/rechargeBuy.app"; 		// 快捷支付-发送
	public static final String PTP_OUT_SendPayForAccountBalance= "/index/accountBuy.app"; 		// 账户余额支付-发送
	public static final String PTP_OUT_DoPayForBanck = "/index/baofooBuyAssign.app"; 			// 快捷支付-做
	public static final String PTP_OUT_DoPayForAccountBalance = "/index/accountBuyAssign.app"; 		// 账户余额支付-做
	/**
	 * Withdrawal has its own card fetch and bind paths, separate from the quick-pay card paths
	 * under /mobile/user near the top (bindQkPayCard, getQkPayCardInfo).
	 */
	public static final String PTP_OUT_SetCash = "/index/saveCashWithdrawal.app"; 					// 缓冲账户提现-设置
	public static final String PTP_OUT_GetCardCash = "/index/getCashWithdrawCardInfo.app"; 			// 缓冲账户提现-获取银行卡
	public static final String PTP_OUT_SetCardCash = "/index/bindCashWithdrawCardInfo.app"; 			// 缓冲账户提现-设置银行卡
	public static final String PTP_OUT_SetCashType = "index/checkUserInfo4Withdraw.app"; 					// 提现方式 kb和缓冲
	public static final String PTP_OUT_GetCardBag= "/info/getUserCertiListForApp.app"; 						// 点击进入卡包
	public static final String PTP_OUT_CheckNickName="/index/checkUserNickname.app";
	public static final String PTP_OUT_SetName= "/info/updateUserNick.app"; 						// 设置姓名
	public static final String PTP_OUT_GetMoreInfo= "/info/getUserInfoDetail.app"; 					// 获取更多个人信息
	public static final String PTP_OUT_SetMoreInfo= "/info/updateUserInfoDetail.app"; 						// 更多个人信息提交保存
	public static final String PTP_OUT_DoCardBagShare= "/info/shareUserCerti.app"; 						// 卡包分享
	/**
	 * MyQRCode uses an .app path, while GetPhoneNumForQRCode at the end of the class uses a .dos
	 * path in the same /index group.
	 */
	public static final String PTP_OUT_MyQRCode= "/index/genQRcode.app";
	public static final String PTP_OUT_SetSystem= ""; 										// 系统
    public static final String PTP_OUT_ChangeTradingPassword = "/index/updateAccountPwd.app"; 			// 交易密码更改
	public static final String PTP_OUT_SetTradingPassword= "/index/saveAccountPwd.app"; 					// 交易密码设置
	public static final String PTP_OUT_DoFeedback = "/info/postUserSuggestion.dos";
	public static final String PTP_OUT_UploadIcon = "/mobile/user/uploadHeadImg.app"; 			// 设置头像
	/**
	 * A null initialiser is not a constant expression, so unlike the string fields this one is
	 * read at run time instead of being copied into callers. Joining it with + produces the text
	 * null.
	 */
	public static final String PTP_OUT_GetAboutUs = null; 											// 关于我们
    /**
     * For creditor transfers, the application goes through /index, while listing, detail and
     * history come from /info. Two list paths exist, and the second has a _v3 marker in the path.
     */
    public static final String PTP_OUT_DoTransferApplication = "/index/releaseCreditor.app"; 				// 债权申请
	public static final String PTP_OUT_GetTransferApplication = "/info/getToAssignInfo.app"; 						// 查询可转让的债权
	public static final String PTP_OUT_GetTransferDetail = "/info/getAssignProInfo.dos"; 							// 申请-详情
	public static final String PTP_OUT_GetTransferRecord = "/info/getProAssignHis.dos";
	public static final String PTP_OUT_GetTransferList = "/info/getAllAssignListForApp.dos";
	public static final String PTP_OUT_GetTransferListVersion3 = "info/getAssignListForApp_v3.dos"; 								// 查询全部可转让的债权
    /**
     * Current-product calls span two groups: the user's holdings and roll-out use /info, while
     * roll-in, payment, bids and trades use /current.
     */
    public static final String PTP_OUT_GetPurchaseCurrentProduct = "/info/getMyCurrProInfo.app";
    public static final String PTP_OUT_GetPurchaseCurrentProductRollOut = "/info/getCurrProChargeOutDeta.app";
    public static final String PTP_OUT_DoPurchaseCurrentProductRollOut = "/info/doChargeOutCurrPro.app";
    public static final String PTP_OUT_DoCurrentProductRollIn = "/current/getPayInfo.app";
    public static final String PTP_OUT_DoCurrentProductPay = "/current/rollForApp.app";
    public static final String PTP_OUT_GetCurrentProductBid= "/current/getCurrentTBInfo.dos";
    public static final String PTP_OUT_GetCurrentProductTradinglist= "/current/getCurrentTradeInfoForApp.dos";
	public static final String PTP_OUT_DoRedEnvelopePublish= "";
	public static final String PTP_OUT_CheckRecommended= "/index/checkPtpUserByPhone.dos"; 	// 检验推荐人手机号码
	public static final String PTP_OUT_CheckRepeatForPassword= "/index/checkUserPwd.app"; 		// 检验密码是否与之前的重复
	public static final String PTP_OUT_RegisterSMS= "/mobile/register/userRegister.dos";
	public static final String PTP_OUT_AutoBid= "";
	/**
	 * The plain and _v3 product-list paths both remain, and a caller picks one by constant; the
	 * two names differ only by the Version3 suffix.
	 */
	public static final String PTP_OUT_ProductList = "/info/getProductListForApp.dos";//散标列表获取
	public static final String PTP_OUT_ProductListVersion3 = "/info/getProductListForApp_v3.dos";//散标列表获取
	public static final String PTP_OUT_SetIcon = ""; 			// 设置头像
	public static final String PTP_OUT_DoTransferBuy= "/info/getAssignInerest.app"; 								// 转让购买-申请转出
	public static final String PTP_OUT_Banner= "/index/getBannerList.dos"; 				// Banner
	/**
	 * From here to ReviewImages the product paths are /info paths ending in .dos, except
	 * ConfirmationOfBid, which ends in .app.
	 */
	public static final String PTP_OUT_AuditInfo= "/info/getProductVerifyInfo.dos"; 							// 审计信息
	public static final String PTP_OUT_ConfirmationOfBid= "/info/getInveProInfoForApp.app"; 						// 投标确认信息
	public static final String PTP_OUT_ProductBid= "/info/getProductInfoForApp.dos"; 										// 投标审计信息
	public static final String PTP_OUT_ReviewImages= "/info/getProductVerifyImg.dos"; 													// 审核材料图片
    public static final String PTP_OUT_GetCostType = ""; // 获取用户选择的证件类型
    /**
     * This is the same null case as GetAboutUs: it is read at run time and becomes the text null
     * when joined with +.
     */
    public static final String PTP_OUT_GetLoanProduct= null; 										// 借款产品类型
    public static final String PTP_OUT_MyLoan= ""; 												// 我的借款
    public static final String PTP_OUT_NewsBulletinDetails= "/getAnnouncementContentForApp.dos"; 					// 平台公告/新闻/关于我们-详情
	public static final String PTP_OUT_ProductComment = "/info/getProCommListForApp.dos";												// 评论列表
	public static final String PTP_OUT_ProductListQuery="/info/getProListSelConForApp.dos";								// 散标列表筛选条件
	public static final String PTP_OUT_ProductDetail="/info/getProCheInfoForApp.dos"; 									//散标列表详情
	public static final String PTP_OUT_ExpectMatures= "/info/getInvestIncome.dos"; 				// 预期到期收益
	public static final String PTP_OUT_GetNoticeList= "/info/getSystemAnnListForApp.dos";
	public static final String PTP_OUT_NewsBulletin= "/info/getAnnouncementlistForApp.dos"; 								// 平台公告/新闻
	public static final String PTP_OUT_InfoCentre= "mobile/user/getInfoCenter.app"; 						// 信息中心更新
	public static final String PTP_OUT_UpdateInfoStatus= "/mobile/user/updateInfoCenter.app";
	public static final String PTP_OUT_InfoDetail= "与36接口整合"; 						// 公告详情标题内容查询
	public static final String PTP_OUT_GetActivityList= "/info/getPlatformActivilistForApp.dos";			// 可用活动列表
	public static final String PTP_OUT_GetActivityDetail= "/info/getPlatformActiviInfoForApp.dos";		// 活动详情
	/**
	 * Among the account history calls, trade records, profit and capital detail use .app paths,
	 * while the investment and repayment records for a product use .dos.
	 */
	public static final String PTP_OUT_GetTradeRecord= "/info/getUserTransRecForApp.app"; 							// 交易记录明细
	public static final String PTP_OUT_InvestmentRecord = "/info/getProInveListForApp.dos";
	public static final String PTP_OUT_GetTradeRecordMyprofit= "/info/getUserIncomeRecForApp.app"; 						// 我的收益
	public static final String PTP_OUT_LoanPlan= ""; 										//返款计划
	public static final String PTP_OUT_RepaymentRecord= "/info/getProRepayListForApp.dos"; 							// 还款记录
	public static final String PTP_OUT_CapitalDetail= "/info/getUserAmountDetail.app"; 								// 资金明细
	public static final String PTP_OUT_GetRedEnvelopeOpen= "";								// 拆开红包
	/**
	 * The three 4Platform red-envelope calls share the /user group, which elsewhere in this class
	 * only GetAppVersion uses.
	 */
	public static final String PTP_OUT_GetRedEnvelopeOpen4Platform= "/user/splitLuckyMoney.app";				// 平台-点击拆开红包
	public static final String PTP_OUT_GetRedEnvelopeLook4Platform= "/user/viewLuckyMoneyUser.app";					// 平台-点击查看红包
	public static final String PTP_OUT_GetRedEnvelopeStatus4Platform= "/user/getLuckyMoneyStatus.app";				// 平台-获取红包状态
	public static final String PTP_OUT_GetInvestRecord = "/info/getUserInvestListForApp.app";
	/**
	 * The interest total is under /info and the detail beside it is under /current, so these two
	 * current-product calls do not share a prefix.
	 */
	public static final String PTP_OUT_GetCurrentProductInterest = "/info/calChargeOutDeal.app"; 						// 班牛利息合计
	public static final String PTP_OUT_GetCurrentProductDetail = "/current/getCurrentInfoForApp.dos"; 							// 班牛详情
	public static final String PTP_OUT_SendPayNewProduct= "/info/BuyNewProductForApp.app"; 						// 支付-预期到期收益
	public static final String PTP_OUT_LogOut="/index/logout.app";
	public static final String PTP_OUT_GetPhoneNumForQRCode= "/index/getUserPhoneById.dos";
}
