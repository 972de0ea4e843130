/*
 * Central table of constants for the client: integer page codes, endpoint URLs built by joining
 * BaseIP with a path, and the string return codes the server puts in "RetCode". Paths under
 * /MobileApi/ are posted to through HttpUtils and answer with JSON. Paths under /MobileApp/ are H5
 * pages, and several end in "?" so a query string can be appended directly. Every field is a
 * compile-time constant, so changing BaseIP changes every URL built from it.
 */
package com.quaviza.http;

public class HttpAPI {

    /**
     * App-H5页面ID
     */
    public static final int PAGE_REGISTER = 0;
    /**
     * Page codes travel as the "pageId" int in a Bundle to WebViewActivity. LoginActivity sends 0
     * for ordinary registration, 8 for the second registration choice and 5 for password recovery,
     * so renumbering these changes which page opens.
     */
    public static final int PAGE_VOLUNTEER_RANKING = 1;
    public static final int PAGE_NEWS = 2;
    public static final int PAGE_OTHER = 3;
    public static final int PAGE_FAQ = 4;
    public static final int PAGE_FIND_PASSWORD = 5;
    public static final int PAGE_MODIFY_PHONE = 6;
    public static final int PAGE_AUTH_PROFESSION = 7;
    public static final int PAGE_SPECIALTY = 8;

    /**
     * 服务器IP
     */
    public static final String BaseIP = "https://www.volunteer.example";

    /**
     * 检测 App 版本信息
     */
    public static final String CHECK_APP_VERSION = BaseIP + "/MobileApi/Works/Version";

    /**
     * 获取首页活动列表
     */
    public static final String GET_HOME_LST = BaseIP + "/MobileApi/Home/GetHomeLst";

    /**
     * These codes reuse the values 0 to 4 already taken by the PAGE_ codes, so a receiver cannot
     * tell the two sets apart from the number alone.
     */
    public static final int REAL_NAME = 0;
    public static final int NICK_NAME = 1;
    public static final int HEAD_IMG = 2;
    public static final int PASS_WORD = 3;
    public static final int ID_NUMBER = 4;

    /**
     * 用户注册H5页面
     */
    public static final String REGISTER = BaseIP + "/MobileApp/Register?";

    /**
     * 志愿者排行H5页面
     */
    public static final String VOLUNTEER_RANKING = BaseIP + "/MobileApp/VolunteerRanking?";


    /**
     * 志愿者排行——获取筛选条件
     */
    public static final String GET_CONDITION = BaseIP + "/MobileApi/Home/GetCondition";

    /**
     * 志愿者——登录
     */
    public static final String LOGIN = BaseIP + "/MobileApi/Volunteer/Login";

    /**
     * 专业注册H5页面
     */
    public static final String REGISTER_AUTH_PROFESSION = BaseIP + "/MobileApp/AuthProfession?";

    /**
     * 用户资料
     */
    public static final String GET_USER_INFO = BaseIP + "/MobileApi/Volunteer/GetUserInfo";

    /**
     * 用户修改资料
     */
    public static final String MODIFY_USER_INFO = BaseIP + "/MobileApi/Volunteer/ModifyUserInfo";

    /**
     * 系统消息（我的活动）
     */
    public static final String GET_FOLLOW = BaseIP + "/MobileApi/Volunteer/GetFollow";

    /**
     * 系统消息（查询用户参加该岗所要的数据）
     */
    public static final String GET_JOIN_QUARTERS = BaseIP + "/MobileApi/Volunteer/GetJoinQuarters";

    /**
     * 活动管理——获取活动列表
     */
    public static final String GET_ACTIVITY = BaseIP + "/MobileApi/Works/GetActivity";

    /**
     * 活动管理——活动详情
     */
    public static final String ACTIVITY_DETAIL_PREFIX = BaseIP + "/MobileApp/ActivityDetail?";

    /**
     * 活动管理——参加活动
     */
    public static final String ACTIVITY_REGISTRATION = BaseIP + "/MobileApi/Works/Take";

    /**
     * 我的志愿——参加的活动
     */
    public static final String GET_JOIN_ACTIVITY = BaseIP + "/MobileApi/Volunteer/GetJoinActivity";

    /**
     * 团队列表展示
     */
    public static final String GET_TEAM = BaseIP + "/MobileApi/Works/GetTeam";

    /**
     * 组织列表展示
     */
    public static final String GET_ORGANIZATION = BaseIP + "/MobileApi/Works/GetOrganization";

    /**
     * 单位列表展示
     */
    public static final String GET_UNIT = BaseIP + "/MobileApi/Works/GetCompany";

    /**
     * 团队详情
     */
    public static final String TEAM_DETAIL_PREFIX = BaseIP + "/MobileApp/TeamDetail?";

    /**
     * 志愿者岗位详情
     */
    public static final String QUARTERS_DETAIL_PREFIX = BaseIP + "/MobileApp/QuartersDetail?";

    /**
     * Built like the other /MobileApi/ entries, by appending the path to BaseIP with no trailing
     * "?".
     */
    public static final String GET_MAP_DOT = BaseIP + "/MobileApi/Works/GetMapDot";

    public static final String GET_MY_ORGANIZATION = BaseIP + "/MobileApi/Volunteer/GetMyOrganize";

    /**
     * 反馈
     */
    public static final String FEEDBACK = BaseIP + "/MobileApi/Works/Suggestion";

    /**
     * H5找回密码界面
     */
    public static final String FIND_PASSWORD = BaseIP + "/MobileApp/ForgetPassword";

    /**
     * H5修改手机号界面
     */
    public static final String MODIFIY_PHONE = BaseIP + "/MobileApp/ModifyPhone";

    /**
     * H5常见问题
     */
    public static final String FAQ = BaseIP + "/MobileApp/FAQ";
    /**
     * 专长H5页面
     */
    public static final String SPECIALTY = "/MobileApp/Specialty";

    /**
     * HTTP 请求返回的错误代码
     */
    public static final String RESPONSE_NO_DATA = "00011";//没有数据
    /**
     * Return codes are five-character strings compared with equals against the "RetCode" field, so
     * the leading zeros are part of the value.
     */
    public static final String RESPONSE_OK = "00000";//一切正常
    /**
     * LoginActivity treats any code other than RESPONSE_OK as a failure, this one included, and
     * shows "RetMsg".
     */
    public static final String RESPONSE_TOKEN_TIME_OUT = "00019";//token过期
}
