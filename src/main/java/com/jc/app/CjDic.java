package com.jc.app;

/**
 * @category 应用数据字（常量）
 */
public final class CjDic {

	/**
	 * @category 应用请求是否成功 字典数据
	 */
	public static final class CJRST{
		/**
		 * 应用请求成功
		 */
		public static final String SUCCESS = "1";
		/**
		 * 应用请求失败
		 */
		public static final String ERROR = "2";
	}
	
	
	/**
	 * @category 是与否 字典数据
	 */
	public static final class SFDIC{
		/**
		 * 是
		 */
		public static final String YES = "1";
		/**
		 * 否
		 */
		public static final String NO = "2";
	}
	
	/**
	 * @category 码表 字典数据
	 */
	public static final class CjMapType{
		/**
		 * 码表--系统基础信息
		 */
		public static final String SYS = "1";
		/**
		 * 码表--系统用户基础信息
		 */
		public static final String CJUSER = "2";
		/**
		 * 码表--系统用户的商家基础信息
		 */
		public static final String USERSJ = "3";
		/**
		 * 码表--系统用户的商家基础信息-本地商家信息同步
		 */
		public static final String USERSJLOCAL = "4";
	}
	
	/**
	 * @category 系统基础信息码表-码表主键
	 */
	public static final class CjMapType_SYS{
		/**
		 * 系统升级地址，返回信息为String
		 */
		public static final String CJSOFTVERSION = "cjsoftversion";
		/**
		 * 客户端标识android/ios等，每次启动更新时间为时间戳，返回信息为String。
		 */
		public static final String PHONESOFTCHECKTIME = "phonesoftchecktime";
		/**
		 * 系统导航地址
		 */
		public static final String HTTPNAVQZ = "httpnavqz";
		/**
		 * 是否使用scan，隐藏tooButton
		 */
		public static final String SYSHIDETOOLBAR = "syshidetoolbar";
		/**
		 * 系统是否让云端加载数据
		 */
		public static final String SYSINITFLAG = "sysinitflag";
		/**
		 * 消息每次刷新的时间戳
		 */
		public static final String MKLOADTIME = "mkloadtime";
		/**
		 * 设备标识（用户登陆则为登陆者标识，为登陆则为phone设备唯一标识）
		 */
		public static final String UNINPHONE = "uninphone";
		/**
		 * 系统功能区功能图标排列横向坐标轴
		 */
		public static final String FASTICON_X = "fasticonx";
		/**
		 * 系统功能区功能图标排列纵向坐标轴
		 */
		public static final String FASTICON_Y = "fasticony";
		/**
		 * 登陆连续获取验证码虚假次数
		 */
		public static final String LOGINSENDYZMFALSENUM = "loginsendyzmfalsenum";
		/**
		 * 联系人
		 */
		public static final String LXR = "lxrsys";
	}
	
	/**
	 * @category 系统用户信息码表-码表主键
	 */
	public static final class CjMapType_CJUSER{
		/**
		 * 用户名称
		 */
		public static final String USERNAME = "username";
		/**
		 * 登陆类型：手机号码--phone
		 */
		public static final String LOGINID = "loginid";
		/**
		 * 登陆类型：邮箱--youxiang
		 */
		public static final String LOGINBH = "loginbh";
		/**
		 * 用户手机号码
		 */
		public static final String USERPHONE = "userphone";
		/**
		 * 用户身份系统标识，用户能快速通过手机号，邮箱登陆云端系统
		 */
		public static final String USERID = "userid";
		/**
		 * 用户登录后SessionID，标识-全网唯一i
		 */
		public static final String SESSIONID = "sessionid";
		/**
		 * 用户登录后SessionID有效验证码，标识-系统唯一有效
		 */
		public static final String SESSIONYZM = "sessionyzm";
		/**
		 * 用户是否有云端基础设置
		 */
		public static final String USERDTKL = "userdtkl";
		/**
		 * 个人云商家二维码地址
		 */
		public static final String XXDZURL = "xxdzurl";
		/**
		 * 个人logo链接
		 */
		public static final String LOGOURL = "logourl";
		/**
		 * 个人商家信息信息表最后更新点
		 */
		public static final String CJFWQXXDBLOADTIME = "cjdbxxydtime";
		/**
		 * 个人缘契库信息表最后更新点
		 */
		public static final String CJFWQYQDBLOADTIME = "cjdbyqydtime";
		/**
		 * 用户商家总量
		 */
		public static final String USERSJTOTLE = "usersjtotle";
		/**
		 * 用户商家集合刷新时间点
		 */
		public static final String USERSJLOADTIME = "usersjloadtime";
		/**
		 * 用户通讯录刷新时间点
		 */
		public static final String USERTXLLOADTIME = "usertxlloadtime";
		/**
		 * 用户首页商家梳理缘契 openid
		 */
		public static final String USERSJOPENID = "usersjopenid";
		
	}
	
	/**
	 * @category 系统websocket 状态
	 */
	public static final class WebSocket{
		/**
		 * websocket 在线状态
		 */
		public static final String WEBSOCKET_ONLINE = "1";
		/**
		 * websocket 离线状态
		 */
		public static final String WEBSOCKET_UNLINE = "2";
	}
	/**
	 * @category 网络情况字典
	 */
	public static final class NetWork{
		/**
		 * 网络状态码：未知
		 */
		public static final String NETWORK_NONE = "1";
		/**
		 * 网络状态码：移动网络
		 */
		public static final String NETWORK_MOBILE = "2";
		/**
		 * 网络状态码：wifi
		 */
		public static final String NETWORK_WIFI = "3";
	}
	/**
	 * @category 用于更新fragment的界面类型
	 */
	public static final class UPFragmentViewType{
		/**
		 * 信息界面
		 */
		public static final String MSG = "1";
		/**
		 * 商机雷达
		 */
		public static final String SJYQ = "2";
		/**
		 * 用户商家
		 */
		public static final String USERSJ = "3";
		/**
		 * 通讯录
		 */
		public static final String USERTXL = "4";
		/**
		 * 网络变化刷新
		 */
		public static final String NETCHANGE = "5";
	}
	/**
	 * @category 从外部打开本程序的外部程序代码
	 */
	public static final class OPENSJCOMEFROM{
		/**
		 * 外部程序代码—扫描
		 */
		public static final String APPSCAN = "01";
		/**
		 * 外部程序代码—商机桌面
		 */
		public static final String APPSJGZ = "021";
		/**
		 * 外部程序代码—云导航
		 */
		public static final String APPNAV = "022";
		/**
		 * 外部程序代码—商机业务
		 */
		public static final String APPBUSINESS = "023";
		/**
		 * 外部程序代码—消息界面
		 */
		public static final String APPMSG = "024";
		/**
		 * 外部程序代码—wap主页
		 */
		public static final String APPMAIN = "025";
	}
	
	/**
	 * @category 主页面不同fragment之间的切换代码
	 */
	public static final class FragmentType{
		/**
		 * 主页页面
		 */
		public static final String ANCHORPOINT = "1";//和原生交互catch功能相关引用
		/**
		 * 云端导航界面
		 */
		public static final String NAVSJYY = "21";
		/**
		 * wap主页,云端导航界面
		 */
		public static final String NAVSJVIEW = "22";
		/**
		 * 需从主页面跳转的webview+本地生成的webview
		 */
		public static final String BUSINESS = "3";
	}
	
	/**
	 * @category 主页板块切换锚点代码
	 */
	public static final class FragmentType_ANCHORPOINT{
		/**
		 * 个人中心页面
		 */
		public static final String AN_MYINDEX = "an_myindex";
		/**
		 * 商机专家，同步列表字典-用于设置数组--用于开通
		 */
		public static final String AN_SJCX = "sjcx";
		/**
		 * 商机首页，功能区
		 */
		public static final String AN_SJINDEX = "an_sjindex";
		/**
		 * 商机通讯录--首页
		 */
		public static final String AN_TXLLISTINDEX = "an_txllistindex";
		/**
		 * 消息界面的首页--和最新一条消息
		 */
		public static final String AN_MSGLISTINDEX = "an_msglistindex";
		/**
		 * 用户商家列表
		 */
		public static final String AN_USERSBLIST = "an_usersblist";
		/**
		 * 个人中心的个人账号
		 */
		public static final String AN_ZXZH = "an_zxzh";
		/**
		 * 个人设置，商机云端，开通列表，按类型排序
		 */
		public static final String AN_OPENSJLIST = "an_opensjlist";
		/**
		 * 个人设置，商机云端，扫码添加，由主页面扫码，返回值，详情为几种分类的集合
		 */
		public static final String AN_USEREWM = "an_userewm";
		/**
		 * 个人设置，通讯录，云端库，上传
		 */
		public static final String AN_UPLOADTXL = "an_uploadtxl";
		/**
		 * 个人设置，通讯录，云端库，下载
		 */
		public static final String AN_DOWNLOADTXL = "an_downloadtxl";
		/**
		 * 个人设置，应用安全，总开关，开始和结束时间
		 */
		public static final String AN_USERSETMAINYY = "an_usersetmainyy";
		/**
		 * 个人设置，初始化登陆，设置成功后--用于设置在单位内通讯录
		 */
		public static final String AN_USERSETINITDTKL = "an_usersetinitdtkl";
		/**
		 * 个人设置，修改登陆第一次资料补齐,头像
		 */
		public static final String AN_USERSETUPDATEDTKL01 = "an_usersetupdatedtkl01";
		/**
		 * 个人设置，修改登陆第一次资料补齐,社交号
		 */
		public static final String AN_USERSETUPDATEDTKL02 = "an_usersetupdatedtkl02";
		/**
		 * 个人设置，修改登陆第一次资料补齐,地址
		 */
		public static final String AN_USERSETUPDATEDTKL03 = "an_usersetupdatedtkl03";
		/**
		 * 个人设置，修改登陆第一次资料补齐,行业方向
		 */
		public static final String AN_USERZJLIST = "an_userzjlist";
		/**
		 * 商机雷达云端，订单企业列表
		 */
		public static final String AN_USERSJQXLIST = "an_usersjqxlist";
		/**
		 * 商机雷达云端，订单企业详情
		 */
		public static final String AN_SJQXDETAIL = "an_sjqxdetail";
		/**
		 * 商机雷达云端，订单企业异常详情
		 */
		public static final String AN_YQQRINFOLIST = "an_yqreinfolist";
	}
	
	/**
	 * @category 关闭fragment时，不同fragment的切换效果代码
	 */
	public static final class FragmentOpenModal{
		/**
		 * FORWARD：正向发展页面
		 */
		public static final String FORWARD = "1";
		/**
		 * BACK:目录页面
		 */
		public static final String BACK = "2";
		/**
		 * NOANIN:无动画
		 */
		public static final String NOANIN = "3";
	}

}
