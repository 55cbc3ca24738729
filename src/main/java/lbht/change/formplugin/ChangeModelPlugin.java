/*
 * Drives a designer form that configures a change model from a source bill (fxyz_srcbill) and a
 * change bill (fxyz_xbill) whose form inherits from it. It fills four areas: the field-mapping
 * entry, the plugin entry, the validation-rule entry and an area filter grid. Picking a source
 * bill clears the change bill, the plugins and the bill types, and resets the filter grid; picking
 * a change bill rebuilds the mapping rows and the metadata context used by the validation-rule
 * editor. Clicks open modal child forms whose results come back through closedCallBack, matched by
 * callback action id. On load, beforeBindData sets the filter columns before afterBindData
 * restores the saved condition; on save, the current condition is written back to
 * fxyz_areaconditionjson_tag.
 */
package lbht.change.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import lbht.change.common.CommonUtils;
import lbht.change.common.EnableStatusEnum;
import lbht.change.common.StatusEnum;
import lbht.change.util.RestrictedAttributeMap;

import org.apache.commons.lang.ArrayUtils;

/**
 * Serves as its own listener for F7 selection, toolbar items, hyperlinks and grid row clicks;
 * registerListener attaches it to the controls, so only those controls reach the handlers below.
 */
public class ChangeModelPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, ItemClickListener, HyperLinkClickListener, RowClickEventListener {
    //工具栏
    private static final String TOOBARAP = "fxyz_toobarap";
    //查看源单字段，选择字段表单ID
    private static final String FORMID_SELECTFIELD = "fxyz_botp_selectfield";
    //新增插件表单ID
    private static final String FORMID_REGISETERPLUGIN = "fxyz_ide_registerplugin";
    //工具栏-映射规则
    private static final String TBAR_MAPPINGENTITY = "fxyz_tbar_mappingentity";
    //工具栏-自动匹配字段
    private static final String BTN_AUTOMATCHFIELD = "fxyz_btn_automatchfield";
    //工具栏-插件
    private static final String TBAR_PLUGIN = "fxyz_tbar_plugin";

    //工具栏-新增插件
    public static final String BARADDPLUGIN = "fxyz_baraddplugin";
    //工具栏-新增脚本插件
    public static final String BARADDJSPLUGIN = "fxyz_baraddjsplugin";
    //工具栏-修改插件
    public static final String BARMODIFYPLUGIN = "fxyz_barmodifyplugin";
    //工具栏-删除插件
    public static final String BARDELPLUGIN = "fxyz_bardelplugin";
    //工具栏-上移插件
    public static final String BARUPPLUGIN = "fxyz_barupplugin";
    //工具栏-下移插件
    public static final String BARDOWNPLUGIN = "fxyz_bardownplugin";
    //工具栏-校验规则
    public static final String TBAR_VALID = "fxyz_tbar_validcondition";
    //插件参数-类名
    private static final String PLUGINPARAM_CLASSNAME = "fxyz_ClassName";
    //插件参数-描述
    private static final String PLUGINPARAM_DESCRIPTION = "fxyz_Description";
    //插件参数-启用
    private static final String PLUGINPARAM_ENABLED = "Enabled";
    //回调-源字段
    private static final String CALLBACK_SOURCEFIELD = "fxyz_sourcefieldcallback";
    //回调-新增插件
    private static final String CALLBACK_ADDPLUGIN = "fxyz_addplugincallback";
    //回调-修改插件
    private static final String CALLBACK_MODIFYPLUGIN = "fxyz_modifyplugincallback";
    // 接收自定义参数-rowKey
    private static final String CUSTPARAM_ROWKEY = "fxyz_rowKey";
    // 接收自定义参数-插件
    private static final String CUSTPARAM_PLUGIN = "fxyz_plugin";
    //新增校验规则
    private static final String FORM_VALIDEDIT = "fxyz_validationedit";
    //回调-接收新增校验规则
    private static final String CALLBACK_NEWVALID = "fxyz_newValidCallBack";
    //回调-接收编辑校验规则
    private static final String CALLBACK_EDITVALID = "fxyz_editValidCallBack";

    /**
     * Walks the change set and handles only the entries that CommonUtils.isRealChanged accepts,
     * dispatching on the changed field. A return inside a case ends the whole method, so any later
     * entries in the same change set are not processed.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // All entries in one change set belong to the same property, so one field name serves as
        // the switch key for the whole loop.
        String fieldName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        for (int i = 0; i < valueSet.length; i++) {
            if(CommonUtils.isRealChanged(valueSet[i])){
                Object newValue = valueSet[i].getNewValue();
                IDataModel model = getView().getModel();
                switch (fieldName) {
                    // The mapping and validation entries describe fields of the previous change
                    // bill, so both are emptied before anything else, whether the new value is a
                    // bill or null.
                    case "fxyz_xbill":
                        // 变更主实体,清空分录
                        this.getModel().deleteEntryData("fxyz_mappingentity");
                        this.getModel().deleteEntryData("fxyz_validentity");

                        // 变更单据清空变更单单据类型
                        int entryRowCount = model.getEntryRowCount("fxyz_billtypeentity");
                        // Change-bill types were picked under an F7 filter on the old change bill
                        // (billformid equals its pk), so they are cleared. Only rows that have a
                        // source bill type are cleared; rows without one keep their value.
                        for (int rowIndex = 0; rowIndex < entryRowCount; rowIndex++) {
                            DynamicObject srcBillType = (DynamicObject) model.getValue("fxyz_srcbilltype", rowIndex);
                            if (srcBillType != null) {
                                model.setValue("fxyz_xbilltype", null, rowIndex);
                            }
                        }
                        // A cleared change bill only needs the clean-up above; there are no fields
                        // to map.
                        if (newValue == null) {
                            return;
                        }

                        Object srcBillValue = model.getValue("fxyz_srcbill");
                        // createMappingEntity casts fxyz_srcbill and reads its pk to look up
                        // restricted fields, so a missing source bill must stop the flow here.
                        if (CommonUtils.isNull(srcBillValue)) {
                            this.getView().showTipNotification(ResManager.loadKDString("选择变更单前，请先选择源单。","ChangeModelPlugin_0","lbht-change-changemodel",new Object[0]));
                            return;
                        }

                        //构建新的映射关系
                        String xBillId = (String) ((DynamicObject) newValue).getPkValue();
                        //新增or修改全部字段的映射关系
                        createMappingEntity(xBillId);
                        //构建规则项
                        // Refreshes fxyz_MetaContext so the validation rule editor sees the new
                        // bill's fields.
                        this.buildMetaContext(newValue);
                        break;
                    // A change bill is only offered when its form inherits from the chosen source
                    // (see the inheritpath filter in beforeF7Select), so a new source makes the
                    // old change bill, its name and the saved area condition meaningless. All of
                    // them are reset here.
                    case "fxyz_srcbill":
                        // 清空变更单
                        model.setValue("fxyz_xbill", null);
                        model.setValue("fxyz_mul_name", "");
                        model.setValue("fxyz_mul_areaconditiondesc", "");
                        // Nulling the stored condition JSON means initAreaConditionToFilterGrid
                        // would start from an empty condition if the form were bound again before
                        // the next save.
                        model.setValue("fxyz_areaconditionjson_tag", null);

                        // 变更源单清空插件
                        this.getModel().deleteEntryData("fxyz_pluginentity");
                        // 变更源单清空单据类型
                        this.getModel().deleteEntryData("fxyz_billtypeentity");
                        // The grid receives an empty condition first, so conditions built on the
                        // old entity's columns cannot survive the switch.
                        FilterGrid filterGrid = this.getView().getControl("fxyz_areafilter");
                        FilterCondition condition = new FilterCondition();
                        filterGrid.SetValue(condition);

                        // With no source bill the grid gets no entity and an empty column list,
                        // and updateView pushes that state to the client before the method
                        // returns.
                        if (newValue == null) {
                            filterGrid.setEntityNumber(null);
                            filterGrid.setFilterColumns(Collections.emptyList());
                            getView().updateView("fxyz_areafilter");
                            return;
                        }
                        // The pk is set as the entity number at once, then replaced by the runtime
                        // entity name when that name is not blank; this is the same sequence
                        // setFilterGrid uses at bind time.
                        String srcBillNumber = (String) ((DynamicObject) newValue).getPkValue();
                        // 设置下拉列表实体
                        filterGrid.setEntityNumber(srcBillNumber);
                        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(srcBillNumber);
                        String entityNumber = mainType.getName();
                        if (StringUtils.isNotBlank(entityNumber)) {
                            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                            EntityTypeUtil helper = new EntityTypeUtil();
                            // getFilterColumns builds the selectable condition columns from the
                            // cached entity type. updateView then refreshes only the filter grid
                            // control.
                            List<Map<String, Object>> cols = helper.getFilterColumns(entityType, false);
                            filterGrid.setFilterColumns(cols);
                            filterGrid.setEntityNumber(entityNumber);
                            getView().updateView("fxyz_areafilter");
                        }
                        break;
                    // Keeps the serialized rule in step with the row checkbox. For example,
                    // unticking row 2 rewrites that row's JSON so its "Enabled" key becomes false.
                    // A non-Boolean value or a row without JSON leaves the row untouched.
                    case "fxyz_isenable":
                        // 变更是否启用时，同步修改校验规则中的启用状态
                        if (newValue instanceof Boolean && getModel().getValue("fxyz_validconditionjson_tag",valueSet[i].getRowIndex())!=null) {
                            String validjson = (String) getModel().getValue("fxyz_validconditionjson_tag",valueSet[i].getRowIndex());
                            // The JSON is parsed into a plain map, so every key other than Enabled
                            // is written back unchanged.
                            Map<String,Object> rule = SerializationUtils.fromJsonString(validjson, Map.class);
                            rule.put(PLUGINPARAM_ENABLED,newValue);

                            getModel().setValue("fxyz_validconditionjson_tag", SerializationUtils.toJsonString(rule),valueSet[i].getRowIndex());
                        }else {
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Attaches the same F7 handler to the change bill and both bill-type fields, so beforeF7Select
     * tells them apart by property name. It also attaches the click handler to the source field
     * name and the toolbar handler to the listed toolbars. Finally it adds a hyperlink listener to
     * the mapping grid for the clear-source link and a row-click listener to the validation grid
     * for double-click editing. A control lookup that returns null is skipped.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit xBillEdit = this.getView().getControl("fxyz_xbill");
        if (xBillEdit != null) {
            xBillEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit srcBillTypeEdit = this.getView().getControl("fxyz_srcbilltype");
        if (srcBillTypeEdit != null) {
            srcBillTypeEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit xBillTypeEdit = this.getView().getControl("fxyz_xbilltype");
        if (xBillTypeEdit != null) {
            xBillTypeEdit.addBeforeF7SelectListener(this);
        }
        //绑定字段点击事件
        this.addClickListeners("fxyz_sourcefieldname");
        //绑定工具栏项点击事件
        this.addItemClickListeners("fxyz_tbar_mappingentity", TBAR_PLUGIN, TBAR_VALID, TOOBARAP);
        EntryGrid entryGrid = this.getView().getControl("fxyz_mappingentity");
        if (entryGrid != null){
            entryGrid.addHyperClickListener(this);
        }
        EntryGrid validentryGrid = this.getView().getControl("fxyz_validentity");
        if (validentryGrid != null) {
            validentryGrid.addRowClickListener(this);
        }
    }

    /**
     * The control key is lowercased before matching, so the case labels must be written in
     * lowercase.
     */
    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        String key = c.getKey().toLowerCase();

        switch (key) {
            case "fxyz_sourcefieldname":
                //查看源字段实体
                this.openSrcFieldList();
                break;
            default:
                break;
        }
    }

    /**
     * Enable and disable act on a stored record. While the form is in ADDNEW status the click is
     * cancelled with a tip, and super still runs afterwards.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String barItemKey = evt.getItemKey();

        switch (barItemKey) {
            case "fxyz_barenable":
            case "fxyz_bardisable":
                OperationStatus ostatus = this.getView().getFormShowParameter().getStatus();
                //获取表单状态
                if (ostatus == OperationStatus.ADDNEW) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先保存数据。", "ChangeModelPlugin_8", "lbht-change-changemodel", new Object[0]));
                    evt.setCancel(true);
                }
                break;

            default:
                break;
        }

        super.beforeItemClick(evt);
    }

    /**
     * The validation grid's focus row is read up front for every toolbar item, but only the edit
     * button uses it; -1 means no row is focused.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String barItemKey = evt.getItemKey();
        AbstractGrid grid = this.getControl("fxyz_validentity");
        int rowKey = grid.getEntryState().getFocusRow();

        switch (barItemKey) {
            //自动匹配
            case BTN_AUTOMATCHFIELD:
                this.autoMatchFields();
                break;
            //新增Java插件
            case BARADDPLUGIN:
                this.showAddPlugForm();
                break;
            //新增脚本插件
            case BARADDJSPLUGIN:
                this.showAddJSPlugForm();
                break;
            //修改（Java插件）
            case BARMODIFYPLUGIN:
                this.showModifyPlugForm();
                break;
            // Adding a rule needs the change bill, because the editor's field context is built
            // from that bill's metadata. The result comes back through CALLBACK_NEWVALID.
            case "fxyz_btnadd":
                if (getModel().getValue("fxyz_xbill") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择变更单。","ChangeModelPlugin_10","lbht-change-changemodel",new Object[0]));
                    return;
                }
                FormShowParameter addValidRulePara = new FormShowParameter();//定义了一个FormShowParameter的对象
                addValidRulePara.getOpenStyle().setShowType(ShowType.Modal);
                addValidRulePara.setFormId(FORM_VALIDEDIT);
                // The editor expects fxyz_MetaContext as a list of contexts; here it holds exactly
                // one, the change bill's item list.
                ArrayList<List<Map<String, Object>>> formContext = new ArrayList<>();

                //动态获取页面值
                List<Map<String, Object>> xBillContext = buildDesignContext((DynamicObject) getModel().getValue("fxyz_xbill"));
                formContext.add(xBillContext);

                //添加信息到页面
                addValidRulePara.setCustomParam("fxyz_MetaContext", formContext);
                addValidRulePara.setCloseCallBack(new CloseCallBack(this, CALLBACK_NEWVALID));
                this.getView().showForm(addValidRulePara);
                break;
            // Edit opens the same editor as add, but with the focused row's stored rule. With no
            // change bill it returns silently, with no tip.
            case "fxyz_btnedit":

                if (getModel().getValue("fxyz_xbill") == null) {
                    return;
                }

                FormShowParameter editValidRulePara = new FormShowParameter();//定义了一个FormShowParameter的对象
                editValidRulePara.getOpenStyle().setShowType(ShowType.Modal);
                editValidRulePara.setFormId(FORM_VALIDEDIT);

                //RowKey大于-1说明有选择行，-1说明没有选择行
                if (rowKey <= -1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择一行。","ChangeModelPlugin_6","lbht-change-changemodel",new Object[0]));
                    return;
                } else if (rowKey >= 0) {
                    // The stored JSON is handed over as fxyz_Rule so the editor starts from the
                    // existing rule. Its result comes back through CALLBACK_EDITVALID, which
                    // writes to the focused row.
                    editValidRulePara.setCustomParam("fxyz_Rule", getModel().getValue("fxyz_validconditionjson_tag", rowKey));
                }

                //动态获取页面值
                ArrayList<List<Map<String, Object>>> editFormContext = new ArrayList<>();

                List<Map<String, Object>> editXBillContext = buildDesignContext((DynamicObject) getModel().getValue("fxyz_xbill"));
                editFormContext.add(editXBillContext);

                //添加信息到页面
                editValidRulePara.setCustomParam("fxyz_MetaContext", editFormContext);
                editValidRulePara.setCloseCallBack(new CloseCallBack(this, CALLBACK_EDITVALID));
                this.getView().showForm(editValidRulePara);
                break;
            default:
                break;
        }
    }

    /**
     * Double-clicking a validation row does the same as the edit button, but uses the clicked row
     * from the event instead of the grid's focus row.
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent e) {
        EntryGrid entry = (EntryGrid) e.getSource();
        String entrykey = entry.getEntryKey();
        int row = e.getRow();
        switch (entrykey) {
            case "fxyz_validentity":
                if (getModel().getValue("fxyz_xbill") == null) {
                    return;
                }

                FormShowParameter editValidRulePara = new FormShowParameter();//定义了一个FormShowParameter的对象
                editValidRulePara.getOpenStyle().setShowType(ShowType.Modal);
                editValidRulePara.setFormId(FORM_VALIDEDIT);

                //RowKey大于-1说明有选择行，-1说明没有选择行
                if (row <= -1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择一行。","ChangeModelPlugin_6","lbht-change-changemodel",new Object[0]));
                    return;
                } else if (row >= 0) {
                    editValidRulePara.setCustomParam("fxyz_Rule", getModel().getValue("fxyz_validconditionjson_tag", row));
                }

                //动态获取页面值
                ArrayList<List<Map<String, Object>>> editFormContext = new ArrayList<>();

                List<Map<String, Object>> editXBillContext = buildDesignContext((DynamicObject) getModel().getValue("fxyz_xbill"));
                editFormContext.add(editXBillContext);

                //添加信息到页面
                editValidRulePara.setCustomParam("fxyz_MetaContext", editFormContext);
                editValidRulePara.setCloseCallBack(new CloseCallBack(this, CALLBACK_EDITVALID));
                this.getView().showForm(editValidRulePara);
                break;
            default:
                break;
        }
    }

    /**
     * Narrows the F7 list for each of the three registered fields. The change bill needs a source
     * bill and the change-bill type needs a change bill; if the required bill is missing, the
     * lookup is cancelled with a tip.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        IDataModel model = this.getModel();
        Object srcBill = model.getValue("fxyz_srcbill");
        Object xBill = model.getValue("fxyz_xbill");
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        QFilter qFilter1;
        QFilter qFilter2;
        QFilter qFilter3;
        QFilter qf1;
        QFilter qf2;
        DynamicObjectCollection dyos;
        String xBillID;
        String srcBillID;
        HashSet<String> srcBillIds;
        String srcBillPk;
        switch (key) {
            case "fxyz_xbill":
                if (CommonUtils.isNull(srcBill)) {
                    this.getView().showTipNotification(ResManager.loadKDString("选择变更单前，请先选择源单。","ChangeModelPlugin_0","lbht-change-changemodel",new Object[0]));
                    e.setCancel(true);
                } else {
                    //通过源单获取可用的变更单集合
                    srcBillID = MetadataDao.getIdByNumber(((DynamicObject) srcBill).getPkValue().toString(), MetaCategory.Entity);
                    // ftlike on inheritpath selects forms whose inheritance path contains the
                    // source id. istemplate = false drops template forms, leaving only concrete
                    // bills derived from the source.
                    qf1 = new QFilter("inheritpath", "ftlike", srcBillID);
                    qf2 = new QFilter("istemplate", "=", false);
                    dyos = QueryServiceHelper.query("bos_formmeta", "number", new QFilter[]{qf1.and(qf2)});
                    // With no derived form, nothing could be offered, so the lookup is cancelled
                    // instead of opening an empty list.
                    if (CommonUtils.isNull(dyos)) {
                        this.getView().showTipNotification(ResManager.loadKDString("没有可用的变更单，请先选择正确的源单。","ChangeModelPlugin_1","lbht-change-changemodel",new Object[0]));
                        e.setCancel(true);
                    } else {
                        //限定可选的变更单范围
                        srcBillIds = new HashSet<>();
                        Iterator<DynamicObject> dyoIter = dyos.iterator();
                        while(dyoIter.hasNext()) {
                            DynamicObject dyo = dyoIter.next();
                            srcBillIds.add(dyo.getString("number"));
                        }

                        // The collected form numbers are added to the list's existing QFilters
                        // with "id in", so filters already on the list remain.
                        showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", srcBillIds));
                    }
                }

                break;
            case "fxyz_srcbilltype":
                if (CommonUtils.isNull(srcBill)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择源单。","ChangeModelPlugin_9","lbht-change-changemodel",new Object[0]));
                    e.setCancel(true);
                } else {
                    // Only audited, enabled bill types whose billformid is the source bill's
                    // number are offered. setQFilters replaces the list's filters instead of
                    // adding to them.
                    srcBillPk = (String) ((DynamicObject) srcBill).getPkValue();
                    qFilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
                    qFilter2 = new QFilter("billformid", "=", srcBillPk);
                    qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
                    showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter1, qFilter2, qFilter3));
                }
                break;
            case "fxyz_xbilltype":
                if (CommonUtils.isNull(xBill)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择变更单。","ChangeModelPlugin_10","lbht-change-changemodel",new Object[0]));
                    e.setCancel(true);
                } else {
                    // The same three conditions as the source bill type, keyed on the change
                    // bill's number.
                    xBillID = (String) ((DynamicObject) xBill).getPkValue();
                    qFilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
                    qFilter2 = new QFilter("billformid", "=", xBillID);
                    qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
                    showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter1, qFilter2, qFilter3));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Appends one mapping row per header field of the change bill and one per field of each entry
     * entity. Nine system header fields are left out: bill type, status, creator, create and
     * modify data, auditor, audit date and billno. Entry fields are not filtered. The entry is
     * expected to be empty when this runs, because the fxyz_xbill branch of propertyChanged clears
     * it first.
     */
    private void createMappingEntity(String xBillId) {
        MainEntityType xBillEntity = MetadataServiceHelper.getDataEntityType(xBillId);
        Map<String, IDataEntityProperty> fields = xBillEntity.getFields();

        Object srcBill = getModel().getValue("fxyz_srcbill");
        String srcBillId = (String) ((DynamicObject) srcBill).getPkValue();
        // Restricted keys come from the source bill's pk. Here they are compared with the target
        // field keys, whereas afterBindData compares them with each row's fxyz_sourcefield.
        List<String> restrictedFields = getRestrictedAttributeMap(srcBillId);

        // 主实体字段
        boolean found = false;
        Iterator<Map.Entry<String, IDataEntityProperty>> fieldIter = fields.entrySet().iterator();
        while (fieldIter.hasNext()) {
            Map.Entry<String, IDataEntityProperty> field = fieldIter.next();
            String fieldKey = field.getKey();
            //忽略单据类型【fxyz_billtype】,单据状态【billstatus】，创建人【creator】，创建日期【createtime】等
            if (!"fxyz_billtype".equalsIgnoreCase(fieldKey) && !"billstatus".equalsIgnoreCase(fieldKey)
                    && !"creator".equalsIgnoreCase(fieldKey) && !"createtime".equalsIgnoreCase(fieldKey)
                    && !"modifier".equalsIgnoreCase(fieldKey) && !"modifytime".equalsIgnoreCase(fieldKey)
                    && !"auditor".equalsIgnoreCase(fieldKey) && !"auditdate".equalsIgnoreCase(fieldKey)
                    && !"billno".equalsIgnoreCase(fieldKey)) {
                // Each kept header field gets a new row; the returned index addresses all later
                // setValue and setEnable calls for that row.
                int newRow = this.getModel().createNewEntryRow("fxyz_mappingentity");
                //目标字段值
                this.getModel().setValue("fxyz_targetfield", fieldKey, newRow);  //主实体字段标识
                DynamicProperty prop = (DynamicProperty) xBillEntity.findProperty(fieldKey);
                // Header captions use the localized "单据头.%s" pattern with the property's display
                // name filled in, so they differ from the captions buildDiffMappingEntity builds
                // with buildPropFullCaption.
                this.getModel().setValue("fxyz_targetfieldname", String.format(ResManager.loadKDString("单据头.%s","ChangeModelPlugin_2","lbht-contract-changemodel",new Object[0]), prop.getDisplayName()), newRow); // 显示名称
                //默认清除源字段
                this.getModel().setValue("fxyz_clearsourcefield", "clear", newRow);//默认清除源字段
                //禁止设置限制属性
                if (restrictedFields.contains(fieldKey)) {
                    // Disabling is per cell, so only the enable and write-back options on this row
                    // are locked; other rows and columns stay editable.
                    this.getView().setEnable(false, newRow, new String[]{"fxyz_canenable"});
                    this.getView().setEnable(false, newRow, new String[]{"fxyz_canwriteback"});
                }
            }
        }

        // 子实体字段
        Map<String, EntityType> entityTypeMap = xBillEntity.getAllEntities();
        Iterator<EntityType> entityTypeIter = entityTypeMap.values().iterator();
        while (entityTypeIter.hasNext()) {
            EntityType entryType = entityTypeIter.next();
            if (entryType instanceof EntryType && !entryType.getName().endsWith("_lk")) {
                fields = entryType.getFields();
                Iterator<Map.Entry<String, IDataEntityProperty>> entryFieldIter = fields.entrySet().iterator();
                while (entryFieldIter.hasNext()) {
                    Map.Entry<String, IDataEntityProperty> entryField = entryFieldIter.next();
                    String fieldKey = entryField.getKey();
                    // Entry fields get no system-field filter, so every field of a kept entry
                    // becomes a row.
                    int newRow = this.getModel().createNewEntryRow("fxyz_mappingentity");
                    this.getModel().setValue("fxyz_targetfield", fieldKey, newRow);
                    // The entry field is resolved through the main entity type by key alone, so
                    // its display name comes from whatever property the main type finds under that
                    // key.
                    DynamicProperty entryProp = (DynamicProperty) xBillEntity.findProperty(fieldKey);
                    this.getModel().setValue("fxyz_targetfieldname", entryType.getDisplayName() + "." + entryProp.getDisplayName(), newRow); // 显示名称 【商品分录.申报数量】

                    // 默认清除源字段
                    this.getModel().setValue("fxyz_clearsourcefield", "clear", newRow);
                    if (restrictedFields.contains(fieldKey)) {
                        this.getView().setEnable(false, newRow, new String[]{"fxyz_canenable"});
                        this.getView().setEnable(false, newRow, new String[]{"fxyz_canwriteback"});
                    }
                }
            }
        }
    }

    /**
     * Results from all child forms arrive here and are told apart by action id. When
     * CommonUtils.isNull reports the return data as empty, the method returns and nothing is
     * written.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        if(CommonUtils.isNull(returnData)){
            return;
        }
        switch (actionId) {
            case CALLBACK_SOURCEFIELD:
                String fieldId = returnData.toString();
                // The current mapping row is the one whose source-field cell was clicked, because
                // openSrcFieldList read the same current row before opening the selector.
                int row = this.getModel().getEntryCurrentRowIndex("fxyz_mappingentity");

                // 名称
                Object srcBill = getModel().getValue("fxyz_srcbill");
                String srcBillId = (String) ((DynamicObject) srcBill).getPkValue();
                MainEntityType srcbillMainType = MetadataServiceHelper.getDataEntityType(srcBillId);
                // The caption is built from the raw selected path before any prefix is added, so
                // it describes the field as the selector returned it.
                String fieldCaption = EntityParseHelper.buildPropFullCaption(srcbillMainType, fieldId);
                // 暂时不支持3级的属性取值
                String[] sourceItems = fieldId.split("\\.");
                // Paths are split on dots. "qty" has one part and "material.number" has two, while
                // "a.b.c" has three and is rejected with a tip, leaving the row unchanged.
                if (sourceItems.length > 2) {
                    this.getView().showTipNotification(ResManager.loadKDString("选择的属性层级不能超过3级。","ChangeModelPlugin_3","lbht-contract-changemodel",new Object[0]));
                    return;
                }
                // For a two-part path, the first part's parent entity is checked. If it is not the
                // source main entity, the entity name is prefixed; for example, "material.number"
                // under entry "billentry" becomes "billentry.material.number".
                if (sourceItems.length > 1) {
                    IDataEntityProperty sourceProperty = srcbillMainType.findProperty(sourceItems[0]);
                    String parentName = sourceProperty.getParent().getName();
                    // 属性不在源单主实体上时，加上所属实体标识作前缀
                    if (!srcBillId.equals(parentName)) {
                        fieldId = parentName.concat(".").concat(sourceItems[0]).concat(".").concat(sourceItems[1]);
                    }
                } else {
                    // 源单中找不到该属性时不回填
                    IDataEntityProperty sourceProperty = srcbillMainType.findProperty(fieldId);
                    // A single-part key unknown to the source type exits the switch without
                    // writing, so the row keeps its previous source field.
                    if (sourceProperty == null) {
                        break;
                    }
                }
                this.getModel().setValue("fxyz_sourcefield", fieldId, row);
                this.getModel().setValue("fxyz_sourcefieldname", fieldCaption, row);
                break;
            //接收新的插件
            case CALLBACK_ADDPLUGIN:
                if (returnData instanceof Map) {
                    receiveNewPlug((Map<String, Object>) returnData);
                }
                break;
            //接收修改的插件
            case CALLBACK_MODIFYPLUGIN:
                if (returnData instanceof Map) {
                    receiveModifyPlug((Map<String, Object>) returnData);
                }
                break;
            // A new rule is stored as enabled. Its description is taken for the current language,
            // and the full rule is serialized with all locale values into a new validation row.
            case CALLBACK_NEWVALID:

                if (returnData instanceof ConditionValidation) {

                    ConditionValidation validation = (ConditionValidation) returnData;
                    validation.setEnabled(true);

                    int newRowIndex = getModel().createNewEntryRow("fxyz_validentity");
                    // The row is filled only if createNewEntryRow returned a valid index.
                    if (newRowIndex >= 0) {
                        getModel().setValue("fxyz_desc", validation.getDescription().getItem(Lang.get().toString()), newRowIndex);
                        // The serializer writes the complete ConditionValidation, and
                        // afterBindData later reads its Enabled and Description keys back from
                        // this JSON.
                        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, new ArrayList<>()));
                        serializer.setIsLocaleValueFull(true);

                        getModel().setValue("fxyz_validconditionjson_tag", serializer.serializeToString(validation, null), newRowIndex);
                    }
                }
                break;
            // An edited rule replaces the JSON and description of the validation grid's focused
            // row at the time the editor closes. Its Enabled flag is read from fxyz_isenable
            // without a row index.
            case CALLBACK_EDITVALID:
                if (returnData instanceof ConditionValidation) {

                    ConditionValidation validation = (ConditionValidation) returnData;

                    AbstractGrid validGrid = this.getControl("fxyz_validentity");
                    int focusRow = validGrid.getEntryState().getFocusRow();
                    // With no focused row (-1), the edited rule is dropped.
                    if (focusRow >= 0) {
                        validation.setEnabled((Boolean) getModel().getValue("fxyz_isenable"));
                        getModel().setValue("fxyz_desc", validation.getDescription().getItem(Lang.get().toString()), focusRow);
                        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, new ArrayList<>()));
                        serializer.setIsLocaleValueFull(true);

                        getModel().setValue("fxyz_validconditionjson_tag", serializer.serializeToString(validation, null), focusRow);
                    }
                }
                break;
            default:
                break;
        }
    }

    //打开源字段列表
    private void openSrcFieldList() {
        // 获取当前映射行的转换类型字段值
        int row = this.getModel().getEntryCurrentRowIndex("fxyz_mappingentity");
        // The current mapping row drives the lookup. Its target field key decides which source
        // properties the selector may offer.
        String convertType = (String) this.getModel().getValue("fxyz_converttype", row);
        // 根据单据标识查找实体元数据
        Object srcBill = getModel().getValue("fxyz_srcbill");
        Object xBill = getModel().getValue("fxyz_xbill");
        String targetFieldValue = (String) this.getModel().getValue("fxyz_targetfield", row);
        // The source bill and the target field key are checked before the metadata of both bills
        // is loaded.
        if (CommonUtils.isNull(srcBill) || CommonUtils.isNull(targetFieldValue)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择源单、变更单和变更单字段。","ChangeModelPlugin_4","lbht-change-changemodel",new Object[0]));
        } else {
            String srcBillId = (String) ((DynamicObject) srcBill).getPkValue();
            String xBillId = (String) ((DynamicObject) xBill).getPkValue();
            MainEntityType srcbillMainType = MetadataServiceHelper.getDataEntityType(srcBillId);
            MainEntityType xBillMainType = MetadataServiceHelper.getDataEntityType(xBillId);
            // 按照目标字段类型过滤源单属性列表
            IDataEntityProperty targetProperty = xBillMainType.findProperty(targetFieldValue);
            // 获取目标字段的类型
            TreeNode srcBillNode = new TreeNode();
            // A BigIntProp target gets a tree of source properties of type BigIntProp plus
            // LongProp. Any other target gets a tree matched to the target property itself. Both
            // trees include parent and child entities and primary-key fields.
            if (targetProperty instanceof BigIntProp) {
                PropTreeBuildOption option = new PropTreeBuildOption(null, BigIntProp.class);
                option.setIncludeParentEntity(true);
                option.setIncludeChildEntity(true);
                option.setIncludePKField(true);
                option.addMatchedClassTypes(LongProp.class);
                srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(srcbillMainType, option);
            } else {
                PropTreeBuildOption option = new PropTreeBuildOption(null, targetProperty);
                option.setIncludeParentEntity(true);
                option.setIncludeChildEntity(true);
                option.setIncludePKField(true);
                srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(srcbillMainType, option);
            }
            // The tree built above, limited to properties compatible with the target field, is
            // what the user chooses from.
            this.showSrcFieldForm(srcBillNode);
        }

    }

    private static final String CUSTPARAM_TREENODES = "fxyz_treenodes";

    /**
     * The tree is serialized to JSON and passed as the "treenodes" custom parameter to the modal
     * botp_selectfield form. The chosen path returns through CALLBACK_SOURCEFIELD.
     */
    private void showSrcFieldForm(TreeNode srcBillNode) {
        // 打开选择字段页面
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        // 序列化源字段类型树形结构
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_SOURCEFIELD));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    //实体编辑页面数据自动匹配
    public void autoMatchFields() {
        // Brings existing mapping rows in line with the current metadata of both bills. Rows whose
        // target field no longer exists are collected for deletion. For surviving rows, the target
        // caption is refreshed, and so is the source caption when a source is set; an empty source
        // is auto-filled when the source bill has a field with the same key.
        // buildDiffMappingEntity then deletes the stale rows and appends rows for fields not yet
        // mapped.
        Object srcBill = getModel().getValue("fxyz_srcbill");
        Object xBill = getModel().getValue("fxyz_xbill");
        if (CommonUtils.isNull(srcBill) || CommonUtils.isNull(xBill)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择源单和变更单。","ChangeModelPlugin_5","lbht-change-changemodel",new Object[0]));
        } else {
            String srcBillId = (String) ((DynamicObject) srcBill).getPkValue();
            String xBillId = (String) ((DynamicObject) xBill).getPkValue();
            MainEntityType srcbillMainType = MetadataServiceHelper.getDataEntityType(srcBillId);
            MainEntityType xBillMainType = MetadataServiceHelper.getDataEntityType(xBillId);
            // The row count is taken before any row is removed or added, so the indexes recorded
            // in delFieldMap remain valid until buildDiffMappingEntity deletes them all in one
            // call.
            int rowCount = this.getModel().getEntryRowCount("fxyz_mappingentity");
            // 已删除字段列表，需要删除分录数据
            HashMap<String, Integer> delFieldMap = new HashMap<>();

            // 不变更字段集合
            HashSet<String> stayFieldSet = new HashSet<>();
            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                String targetFieldKey = (String) this.getModel().getValue("fxyz_targetfield", rowIndex);
                // 找出保留字段中已删除字段
                DynamicProperty targetField = (DynamicProperty) xBillMainType.findProperty(targetFieldKey);
                if (targetField == null) {
                    // The map is keyed by field key, so if two rows hold the same vanished key,
                    // only the later row index is kept for deletion.
                    delFieldMap.put(targetFieldKey, rowIndex);
                } else {
                    // 用于重新添加字段
                    stayFieldSet.add(targetFieldKey);
                    // 更新目标字段名称
                    String targetFieldName = EntityParseHelper.buildPropFullCaption(targetField);
                    this.getModel().setValue("fxyz_targetfieldname", targetFieldName, rowIndex);
                    // 源字段有值
                    String sourceOldFieldKey = (String) this.getModel().getValue("fxyz_sourcefield", rowIndex);
                    // 更新旧源字段的名称
                    if (!CommonUtils.isNull(sourceOldFieldKey)) {
                        // If the stored source key no longer resolves on the source bill, the old
                        // caption and key stay as they are.
                        DynamicProperty sourceNewField = (DynamicProperty) srcbillMainType.findProperty(sourceOldFieldKey);
                        if (sourceNewField != null) {
                            String sourceNewFieldName = EntityParseHelper.buildPropFullCaption(sourceNewField);
                            this.getModel().setValue("fxyz_sourcefieldname", sourceNewFieldName, rowIndex);
                        }
                    } else {
                        // 目标字段标识与源单字段标识一样，则自动匹配
                        DynamicProperty sourceNewField = (DynamicProperty) srcbillMainType.findProperty(targetFieldKey);
                        if (sourceNewField != null) {
                            String sourceNewFieldName = EntityParseHelper.buildPropFullCaption(sourceNewField);
                            this.getModel().setValue("fxyz_sourcefield", sourceNewField.getName(), rowIndex);
                            this.getModel().setValue("fxyz_sourcefieldname", sourceNewFieldName, rowIndex);
                        }
                    }
                }
            }

            // 补充缺失字段
            this.buildDiffMappingEntity(xBillId, srcBillId, stayFieldSet, delFieldMap);
        }
    }

    /**
     * Deletes the rows listed in delFieldsMap and clears that map. It then appends a row for each
     * header field and entry field of the change bill that is not in stayFieldSet. Header fields
     * also skip ten system fields and billno; entry fields skip only the stay set. A new row gets
     * a default source when the source bill has a field with the same key.
     */
    private void buildDiffMappingEntity(String xBillId, String srcBillId, Set<String> stayFieldSet, Map<String, Integer> delFieldsMap) {
        // 找出要删除的行
        if (delFieldsMap != null && delFieldsMap.size() > 0) {
            // The map's row indexes are unboxed into the int[] that deleteEntryRows takes, in the
            // map's iteration order.
            Integer[] delRows = delFieldsMap.values().toArray(new Integer[0]);
            int[] deleteRows = ArrayUtils.toPrimitive(delRows);
            // 删除已删除字段的数据
            this.getModel().deleteEntryRows("fxyz_mappingentity", deleteRows);
            // Clearing empties the caller's map as well, since the same object is passed in.
            delFieldsMap.clear();
        }

        // 目标字段
        MainEntityType xBillType = MetadataServiceHelper.getDataEntityType(xBillId);
        // 默认源字段
        MainEntityType srcbillMainType = MetadataServiceHelper.getDataEntityType(srcBillId);

        // 主实体字段
        Map<String, IDataEntityProperty> fields = xBillType.getFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> fieldIter = fields.entrySet().iterator();
        while (fieldIter.hasNext()) {
            Map.Entry<String, IDataEntityProperty> field = fieldIter.next();
            String fieldKey = field.getKey();
            //忽略单据类型【fxyz_billtype】等基础字段
            if ("fxyz_billtype".equalsIgnoreCase(fieldKey) || "billstatus".equalsIgnoreCase(fieldKey)
                    || "creator".equalsIgnoreCase(fieldKey) || "createtime".equalsIgnoreCase(fieldKey)
                    || "modifier".equalsIgnoreCase(fieldKey) || "modifytime".equalsIgnoreCase(fieldKey)
                    || "auditor".equalsIgnoreCase(fieldKey) || "auditdate".equalsIgnoreCase(fieldKey)
                    || "lastupdateuser".equalsIgnoreCase(fieldKey) || "lastupdatetime".equalsIgnoreCase(fieldKey)) {
                continue;
            }
            // Fields already mapped by a surviving row are skipped, so running auto-match twice
            // adds no duplicate rows.
            if (stayFieldSet.contains(fieldKey)) {
                continue;
            } else if ("billno".equalsIgnoreCase(fieldKey)) {
                continue;
            }
            // 添加新增的单据头字段
            int newRow = this.getModel().createNewEntryRow("fxyz_mappingentity");

            // 目标字段名称
            DynamicProperty prop = (DynamicProperty) xBillType.findProperty(fieldKey);
            // Captions here come from buildPropFullCaption, not from the "单据头.%s" pattern
            // createMappingEntity uses.
            String caption = EntityParseHelper.buildPropFullCaption(prop);
            this.getModel().setValue("fxyz_targetfield", fieldKey, newRow);  //字段标识
            this.getModel().setValue("fxyz_targetfieldname", caption, newRow); // 字段名称
            //默认清除源字段
            this.getModel().setValue("fxyz_clearsourcefield", "clear", newRow);
            // 源字段的名称
            DynamicProperty srcProp = (DynamicProperty) srcbillMainType.findProperty(fieldKey);
            // The default source is matched by identical key. When the source bill has no such
            // field, the row keeps an empty source.
            if (srcProp != null) {
                String srcCaption = EntityParseHelper.buildPropFullCaption(srcProp);
                this.getModel().setValue("fxyz_sourcefield", srcProp.getName(), newRow);
                this.getModel().setValue("fxyz_sourcefieldname", srcCaption, newRow);
            }
        }

        // 子实体字段
        Map<String, EntityType> entityTypeMap = xBillType.getAllEntities();
        Iterator<EntityType> entityTypeIter = entityTypeMap.values().iterator();

        // 添加新增的单据体字段
        while (entityTypeIter.hasNext()) {
            EntityType entryType = entityTypeIter.next();
            // Only entry entities are mapped, and link entities whose names end in "_lk" are
            // skipped.
            if (!(entryType instanceof EntryType) || entryType.getName().endsWith("_lk")) {
                continue;
            }
            Map<String, IDataEntityProperty> entryFields = entryType.getFields();
            Iterator<Map.Entry<String, IDataEntityProperty>> entryFieldIter = entryFields.entrySet().iterator();
            while (entryFieldIter.hasNext()) {
                Map.Entry<String, IDataEntityProperty> entryFieldEntry = entryFieldIter.next();
                String entryFieldKey = entryFieldEntry.getKey();
                // Entry fields are checked only against the stay set; there is no system-field
                // filter for them.
                if (stayFieldSet.contains(entryFieldKey)) {
                    continue;
                }
                // 自动匹配新增字段
                int newRow = this.getModel().createNewEntryRow("fxyz_mappingentity");
                this.getModel().setValue("fxyz_targetfield", entryFieldKey, newRow);
                DynamicProperty entryProp = (DynamicProperty) xBillType.findProperty(entryFieldKey);
                String targetEntryFieldName = EntityParseHelper.buildPropFullCaption(entryProp);
                this.getModel().setValue("fxyz_targetfieldname", targetEntryFieldName, newRow); // 显示名称 【商品分录.申报数量】
                this.getModel().setValue("fxyz_clearsourcefield", "clear", newRow);//默认清除源字段
                // 源字段的名称
                DynamicProperty sourceEntryField = (DynamicProperty) srcbillMainType.findProperty(entryFieldKey);
                if (sourceEntryField != null) {
                    String sourceEntryFieldName = EntityParseHelper.buildPropFullCaption(sourceEntryField);
                    this.getModel().setValue("fxyz_sourcefield", sourceEntryField.getName(), newRow);
                    this.getModel().setValue("fxyz_sourcefieldname", sourceEntryFieldName, newRow);
                }
            }
        }
    }



    //获取限制属性
    public List<String> getRestrictedAttributeMap(String billtype) {
        // The map is keyed by bill pk and holds comma-separated field keys; for example "a,b"
        // gives ["a","b"]. An absent key returns an empty ArrayList. The split does no trimming,
        // so "a, b" yields " b", and the result from Arrays.asList has a fixed size.
        Map<String, Object> filedmap = RestrictedAttributeMap.RESTRICTED_ATTRIBUTE_MAP;
        List<String> list = new ArrayList<String>();
        if (filedmap.get(billtype)==null){
            return list;
        }
        else {
            String[] ra = ((String) filedmap.get(billtype)).split(",");
            list = Arrays.asList(ra);
            return list;
        }
    }

    // 打开新增插件表单
    private void showAddPlugForm() {
        // Opens the plugin registration form modally. Its map result is turned into a new plugin
        // row by receiveNewPlug through CALLBACK_ADDPLUGIN.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_registerplugin");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ADDPLUGIN));
        this.getView().showForm(showParameter);
    }

    //打开新增脚本插件表单
    private void showAddJSPlugForm() {
        // Script plugins are not created; the button only shows a tip.
        this.getView().showTipNotification(ResManager.loadKDString("暂时没有支持脚本插件，请留步...","ChangeModelPlugin_7","lbht-change-changemodel",new Object[0]));

    }

    // 打开修改插件表单
    private void showModifyPlugForm() {
        // Rebuilds the CRPlugin from the current plugin row's JSON and overrides its enabled flag
        // with the row checkbox, so the checkbox wins over the stored JSON. A blank JSON returns
        // without opening anything.
        IDataModel model = this.getView().getModel();
        // 【修改】时，获取插件列表选定行的信息
        int row = model.getEntryCurrentRowIndex("fxyz_pluginentity");
        String pluginJson = (String) model.getValue("fxyz_pluginjson", row);
        if (StringUtils.isBlank(pluginJson)) {
            // 插件信息未获取
            return;
        }
        // 构建构造插件类对象，并通过插件页面修改
        CRPlugin crPlugin = SerializationUtils.fromJsonString(pluginJson, CRPlugin.class);
        boolean enabled = (Boolean) model.getValue("fxyz_pluginenable", row);
        crPlugin.setEnabled(enabled);
        // The edit form opens only for plugins of type 0, which is the only type convertToPlugin
        // ever creates.
        if (crPlugin.getType() == 0) {
            // 打开插件表单并赋值
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_registerplugin");
            Map<String, Object> crPluginMap = this.convertToParams(crPlugin);
            // 插件行数
            parameter.setCustomParam("rowKey", row);
            parameter.setCustomParam("plugin", crPluginMap);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_MODIFYPLUGIN));
            this.getView().showForm(parameter);
        }
    }

    //将插件类的属性构建成参数集合
    private Map<String, Object> convertToParams(CRPlugin crPlugin) {
        // The map keys ClassName, Enabled and Description are the same keys convertToPlugin reads
        // back, so a plugin can make the round trip through the edit form.
        HashMap<String, Object> plugParams = new HashMap<>(16);
        plugParams.put("ClassName", crPlugin.getClassName());
        plugParams.put("Enabled", crPlugin.isEnabled());
        plugParams.put("Description", crPlugin.getDescription());
        return plugParams;
    }

    //插入新的插件分录的值
    private void receiveNewPlug(Map<String, Object> plugParams) {
        // 新增的插件添加到插件列表
        CRPlugin crPlugin = convertToPlugin(plugParams);
        // The whole plugin is stored as JSON, next to separate enable, class name and type columns
        // shown in the grid. showModifyPlugForm later reads this JSON back.
        String pluginJson = SerializationUtils.toJsonString(crPlugin);
        IDataModel model = this.getView().getModel();
        int row = model.createNewEntryRow("fxyz_pluginentity");
        model.setValue("fxyz_pluginenable", crPlugin.isEnabled(), row);
        model.setValue("fxyz_classname", crPlugin.getClassName(), row);
        model.setValue("fxyz_pluginjson", pluginJson, row);
        model.setValue("fxyz_plugintype", String.valueOf(crPlugin.getType()), row);
    }

    // 将参数集合构建成插件类对象
    private CRPlugin convertToPlugin(Map<String, Object> plugParams) {
        // The type is fixed to 0 whatever the returned map holds. A missing Enabled value would
        // fail when unboxed in setEnabled.
        CRPlugin crPlugin = new CRPlugin();
        crPlugin.setClassName((String)plugParams.get("ClassName"));
        crPlugin.setEnabled((Boolean)plugParams.get("Enabled"));
        crPlugin.setType(0);
        crPlugin.setDescription((String)plugParams.get("Description"));
        return crPlugin;
    }

    //更新插件分录的值
    private void receiveModifyPlug(Map<String, Object> plugParams) {

        // The edit is written into the plugin entry's current row. The type column is not
        // rewritten, so it keeps the value set when the row was added.
        if (plugParams != null) {
            CRPlugin crPlugin = this.convertToPlugin(plugParams);
            String pluginJson = SerializationUtils.toJsonString(crPlugin);
            IDataModel model = this.getView().getModel();
            // 初始化插件数据
            int row = model.getEntryCurrentRowIndex("fxyz_pluginentity");
            model.setValue("fxyz_pluginenable", crPlugin.isEnabled(), row);
            model.setValue("fxyz_classname", crPlugin.getClassName(), row);
            model.setValue("fxyz_pluginjson", pluginJson, row);
        }
    }

    //点击超链接
    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        // The clear-source link blanks both the source key and its caption on the clicked mapping
        // row, leaving the target field as it is.
        String fieldKey = e.getFieldName();
        int row = e.getRowIndex();
        switch (fieldKey) {
            //清除源字段
            case "fxyz_clearsourcefield":
                this.getModel().setValue("fxyz_sourcefield", "", row);  //字段标识
                this.getModel().setValue("fxyz_sourcefieldname", "", row); // 字段名称
                break;
            default:
                break;
        }
    }

    /**
     * On save, the filter grid's live condition is serialized into fxyz_areaconditionjson_tag so
     * it is stored with the record. initAreaConditionToFilterGrid reads it back when the form is
     * next bound.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        if("save".equals(key)) {
            FilterGrid filterGrid = this.getControl("fxyz_areafilter");
            FilterCondition areaCondition = filterGrid.getFilterGridState().getFilterCondition();
            String areaConditionJsonStr = SerializationUtils.toJsonString(areaCondition);
            getModel().setValue("fxyz_areaconditionjson_tag", areaConditionJsonStr);

        }
    }

    /**
     * Columns and entity must be on the filter grid before afterBindData applies the stored
     * condition to it.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 绑定数据之前设置FilterGrid
        setFilterGrid();
    }

    /**
     * The steps run in order: restore the area condition, rebuild the metadata context, rebuild
     * each validation row's checkbox and description from its JSON, clear the data-changed flag,
     * and then lock restricted cells on the mapping rows.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 初始化过滤条件
        initAreaConditionToFilterGrid();

        //构建规则项上下文
        if (getModel().getValue("fxyz_xbill") != null) {
            this.buildMetaContext((DynamicObject) getModel().getValue("fxyz_xbill"));
        }

        // 校验规则状态
        int validrowcount = this.getModel().getEntryEntity("fxyz_validentity").getRowCount();
        Map<String, Object> doc;
        if (validrowcount > 0) {
            IDataModel dataModel = getModel();
            for (int rowIndex = 0; rowIndex < validrowcount; rowIndex++) {
                // Each row's checkbox and description are derived from its stored rule JSON, and
                // rows with blank JSON are skipped.
                String validJson = dataModel.getValue("fxyz_validconditionjson_tag", rowIndex).toString();
                if (StringUtils.isBlank(validJson)) {
                    continue;
                }
                doc = SerializationUtils.fromJsonString(validJson, Map.class);
                dataModel.setValue("fxyz_isenable", (Boolean) doc.get("Enabled"), rowIndex);
                // Description is either a map from language code to text, from which the current
                // language's entry is taken, or a plain value used through toString.
                if (doc.get("Description") instanceof Map){
                    dataModel.setValue("fxyz_desc", ((Map) doc.get("Description")).get(Lang.get().toString()), rowIndex);
                }else {
                    dataModel.setValue("fxyz_desc", doc.get("Description").toString(), rowIndex);
                }
            }
            // The setValue calls above only restore display values, so the form is marked
            // unchanged. This only runs when validation rows exist.
            getModel().setDataChanged(false);
        }

        // Unlike createMappingEntity, restricted keys are matched here against each row's source
        // field. rowIndex is counted alongside the collection to address the cell for setEnable.
        if (getModel().getValue("fxyz_srcbill") != null)
        {
            Object srcBillObj = getModel().getValue("fxyz_srcbill");
            String srcBillIdStr = (String) ((DynamicObject) srcBillObj).getPkValue();
            List<String> restrictedFields = this.getRestrictedAttributeMap(srcBillIdStr);
            DynamicObjectCollection mappingEntries = getModel().getEntryEntity("fxyz_mappingentity");
            int rowIndex = 0;
            for (DynamicObject obj : mappingEntries) {
                String sourcefield = (String) obj.get("fxyz_sourcefield");
                if (restrictedFields.contains(sourcefield)) {
                    this.getView().setEnable(false, rowIndex, new String[]{"fxyz_canenable"});
                    this.getView().setEnable(false, rowIndex, new String[]{"fxyz_canwriteback"});
                }
                rowIndex++;
            }
        }

    }

    /**
     * Sets the grid's entity from the source bill's pk, then replaces it with the runtime entity
     * name when that name is not blank, and loads the filter columns for it. With no source bill,
     * the entity and columns are cleared.
     */
    public void setFilterGrid() {
        FilterGrid filterGrid = this.getControl("fxyz_areafilter");
        Object srcbillObj = getModel().getValue("fxyz_srcbill");
        if (srcbillObj == null) {
            filterGrid.setEntityNumber(null);
            filterGrid.setFilterColumns(Collections.emptyList());
        } else {
            DynamicObject sourceBill = (DynamicObject) srcbillObj;
            String srcbill = (String) sourceBill.getPkValue();
            // 设置下拉列表实体
            filterGrid.setEntityNumber(srcbill);
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(srcbill);
            String entityNumber = dataEntityType.getName();
            if (StringUtils.isNotBlank(entityNumber)) {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                EntityTypeUtil helper = new EntityTypeUtil();
                List<Map<String, Object>> cols = helper.getFilterColumns(entityType,
                        false);
                filterGrid.setFilterColumns(cols);
                filterGrid.setEntityNumber(entityNumber);
                getView().updateView("fxyz_areafilter");
            }
        }
    }

    /**
     * A blank stored value gives an empty condition, so a new record opens with an empty filter
     * grid.
     */
    private void initAreaConditionToFilterGrid() {
        String areaCondition = (String) getModel().getValue("fxyz_areaconditionjson_tag");
        FilterCondition condition = null;
        if(StringUtils.isBlank(areaCondition)) {
            condition = new FilterCondition();
        } else {
            condition = SerializationUtils.fromJsonString(areaCondition, FilterCondition.class);
        }
        FilterGrid areaFilter = this.getControl("fxyz_areafilter");
        areaFilter.SetValue(condition);
    }

    // 将实体的所有字段添加至运行时上下文参数
    private void buildMetaContext(Object entityBill) {
        // Stores the context in this form's own show-parameter custom params under
        // fxyz_MetaContext, in the same shape itemClick passes to the rule editor: a list holding
        // one list of item maps. A value that is not a DynamicObject is ignored.
        if (entityBill instanceof DynamicObject) {
            ArrayList<List<Map<String, Object>>> formContext = new ArrayList<List<Map<String, Object>>>();
            List<Map<String, Object>> xBillContext = buildDesignContext((DynamicObject) entityBill);
            formContext.add(xBillContext);
            this.getView().getFormShowParameter().getCustomParams().put("fxyz_MetaContext", formContext);
        }
    }

    /**
     * Looks up the bill's metadata id from its form number, reads the runtime entity metadata, and
     * turns each item into a map with the keys _Type_, Id, ParentId, Key and Name. The maps keep
     * the order in which getItems returns the items.
     */
    private List<Map<String, Object>> buildDesignContext(DynamicObject entityBill) {
        List<Map<String, Object>> metaItems = new ArrayList<>(10);
        String entityBillId = MetadataDao.getIdByNumber(entityBill.getPkValue().toString(), MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityBillId, MetaCategory.Entity);
        Iterator<EntityItem<?>> itemIter = entityMetadata.getItems().iterator();
        while (itemIter.hasNext()) {
            EntityItem<?> item = itemIter.next();
            HashMap<String, Object> entityItem = new HashMap<>(16);
            // _Type_ holds the item's simple Java class name, so the consumer can tell item kinds
            // apart without the class itself.
            entityItem.put("_Type_", item.getClass().getSimpleName());
            entityItem.put("Id", item.getId());
            entityItem.put("ParentId", item.getParentId());
            entityItem.put("Key", item.getKey());
            // The localized name is flattened with toString, so only that string form reaches the
            // context.
            entityItem.put("Name", item.getName().toString());
            metaItems.add(entityItem);
        }
        return metaItems;
    }

}
