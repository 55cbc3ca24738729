package lbht.change.util;

/**
 * 变更简历及收益审批相关单据ID
 */
public class ChangeResumeFormConst {
	/**
	 * 变更登记
	 */
	public static final String CHANGERECORD="fxyz_changerecord";

	/**
	 * 合同
	 */
	public static final String BILLINFO="fxyz_billinfo";

	/**
	 * 变更登记界面 新增的变更类型tabap Id （动态点击）
	 */
	public final static String CHANGE_TABAP = "fxyz_change_tabap";
	/**
	 * 合同界面 新增的变更类型tabap Id （动态点击）
	 */
	public final static String BILLINFO_TABAP = "fxyz_billinfo_tabap";

	/**
	 * 变更简历
	 */
	public static final String MSBD_CHANGERESUMEFORM ="fxyz_changeresumeform";

	/**
	 * 合同（快照）
	 */
	public static final String XBILLLOGTPL = "fxyz_xbilllogtpl";

	/**
	 * 基础资料-扩展字段：变更简历和收益审批流程启用
	 */
	public static String ENABLE_CHANGERESUME="fxyz_enable_changeresume";
}
