/*
 * Shows a read-only detail of what changed on a document, from two JSON strings held in the model:
 * one for header fields and one for the lines of each business entity. In afterBindData,
 * setXBillHeard first fills the header grid. Then countLabel tallies each entity's changed rows,
 * gives those entities grid slots 0 to 5, and puts the slot's entity key, page count and current
 * page into the page cache. batchSetEntry then renders page 1 of each slot and hands nested child
 * arrays to childTreeEntrys. Later, click (on four paging labels per slot) and propertyChanged (on
 * the page-number field) read those cached values back and render one page again.
 */
package lbht.change.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.util.StringUtils;

import lbht.change.common.BizChangeTypeEnum;
import lbht.change.common.CommonUtils;

/**
 * 变更明细展示：
 * 1.单据头变更信息展示在fxyz_billxinfo中，分录变更信息最多展示在六个分录fxyz_treeentryentity0 ~ 5中(用不到的分录设置为不可见)
 * 2.分录变更行数超过rowCount时分页展示
 */
public class ChangeResumeDetailPlugin extends AbstractListPlugin implements ClickListener {

    //更新变更类型
    private static final String key_update = "*";
    //新增变更类型
    private static final String key_add ="+";
    //删除变更类型
    private static final String key_delete ="-";
    //未变更类型
    private static final String key_equal ="=";
    /**
     * Keys read from a single field's change map: "o" holds the old value, "n" the new value, "c"
     * the field name and "e" its equality flag. At the row and header level the code reads "n" as
     * the row's or document's name instead, so what "n" means depends on how deep the map sits.
     */
    public final static String key_oldValue = "o";
    public final static String key_newValue = "n";
    public final static String key_fieldname = "c";
    public final static String key_isequals = "e";
    //定义每页展示的数据量：10条
    int rowCount = 10;

    /**
     * 主要处理单据头数据与初始化数据
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The header is handled before the lines. countLabel must run before the slot loop below,
        // because that loop reads the "_entrykey" cache entries that countLabel writes.
        IDataModel dataModel = this.getModel();
        //单据头数据JSON
        String xbillHeardJson = (String) dataModel.getValue("fxyz_crdheadjson_tag");
        //处理单据头数据
        if(!CommonUtils.isNull(xbillHeardJson)){
            setXBillHeard(xbillHeardJson);
        }

        //变更信息JSON
        String xbillEntryJson = (String) dataModel.getValue("fxyz_crdentryjson_tag");
        // The raw line JSON is cached so that click and propertyChanged can parse it again later.
        // Parsing into a LinkedHashMap gives countLabel a stable iteration order over the entity
        // keys.
        if(!CommonUtils.isNull(xbillEntryJson)){
            //缓存单据体数据
            this.getView().getPageCache().put("xbillEntryJson",xbillEntryJson);
            //json转map，在后续获取当前分录的变更信息时要用到
            LinkedHashMap<String,Object> xbillEntryMap =
                    JSON.parseObject(xbillEntryJson, LinkedHashMap.class, new Feature[0]);
            //处理引用信息数据
            countLabel(xbillEntryMap);

            //获取各个分录的数据
            for(int i =0 ;i<6 ;i++) {
                // Slot keys run from fxyz_treeentryentity0 to fxyz_treeentryentity5, matching the
                // six grid slots that countLabel may fill.
                String treeentryEntityKey="fxyz_treeentryentity" + i;
                //fxyz_treeentryentity0_entrykey是在countLabel()方法里放入缓存的，记录了该分录对应的业务实体
                String entrykey = getView().getPageCache().get(treeentryEntityKey+"_entrykey");
                // A slot with no cached entity key received no changed entity, and countLabel has
                // already hidden it, so it is skipped here.
                if(!CommonUtils.isNull(entrykey)){
                    //取该业务实体下的具体信息
                    Object obj=xbillEntryMap.get(entrykey);
                    // Renders page 1 of this slot. batchSetEntry sets stopUpdateCell to true
                    // before it adds rows, so the check below resumes cell updates and binds the
                    // grid once to the whole entry collection.
                    this.batchSetEntry(obj,String.valueOf(i), 1);
                    //恢复单元格更新并重新绑定分录数据
                    EntryGrid entryGrid = (EntryGrid) this.getView().getControl(treeentryEntityKey);
                    if(entryGrid.isStopUpdateCell()){
                        entryGrid.setStopUpdateCell(false);
                        entryGrid.bindData(new BindingContext(dataModel.getEntryEntity(treeentryEntityKey)));
                    }
                }
            }
        }

        //若不存在单据头数据，则隐藏单据头信息ControlAp
        if(CommonUtils.isNull( xbillHeardJson)) {
            // Hides the header container only when there is no header JSON at all. setXBillHeard
            // may also hide it when no header field is marked "*".
            getView().setVisible(false, new String[] {"fxyz_entity"});
        }
        //若不存在具体分录信息，则隐藏所有分录信息的ControlAp
        if(CommonUtils.isNull(xbillEntryJson)) {
            // With no line JSON, countLabel never runs, so all six slot containers are hidden here
            // instead.
            for(int i=0;i<6;i++){
                getView().setVisible(false, new String[]{"fxyz_entity"+i});
            }

        }

        //禁用控件
        getView().setEnable(false, new String[] {"fxyz_fs_xinfo"});
        // Both controls are disabled so the shown values can't be edited.
        getView().setEnable(false, new String[] {"fxyz_billxinfo"});

    }

    /**
     * 为分页的按钮添加点击事件监听器
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each of the six slots has its own four paging labels whose keys end in the slot digit 0
        // to 5. click recovers the slot by taking the last character of the key.
        for(int i =0; i<6; i++){
            Label nextPageLabel = (Label) this.getView().getControl("fxyz_nextpage"+i);
            nextPageLabel.addClickListener(this);

            Label lastPageLabel = (Label) this.getView().getControl("fxyz_lastpage"+i);
            lastPageLabel.addClickListener(this);

            Label previousPageLabel = (Label) this.getView().getControl("fxyz_previouspage"+i);
            previousPageLabel.addClickListener(this);

            Label firstPageLabel = (Label) this.getView().getControl("fxyz_firstpage"+i);
            firstPageLabel.addClickListener(this);

        }
    }
    /**
     * 点击分页按钮的操作，实现分页效果
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // Only labels whose key contains "page" are handled, and this covers all four paging
        // buttons. For example, "fxyz_nextpage3" gives entryNum "3" and pageLabelKey
        // "fxyz_nextpage". Because just one trailing character is taken, this parsing depends on
        // slot numbers being single digits.
        Control control = (Control) evt.getSource();
        String key= control.getKey();
        if(control instanceof Label && key.contains("page")) {
            //获取字段名的最后一位，代表了第几个ControlAp
            String entryNum = String.valueOf(key.charAt(key.length() - 1));
            //这里其实只是方便判断是哪个按钮被点击
            String pageLabelKey = key.substring(0,key.length() - 1);
            //获取现在显示在页面上的第多少页
            String currentPageText = this.getView().getPageCache().get("currentpage" + entryNum);
            //获取总共有多少页
            String pageCountText = this.getView().getPageCache().get("pagecount" + entryNum);
            // isNeedPaged caches "pagecount" only for slots with more than rowCount rows, so a
            // click on a slot with no paging returns here.
            if(CommonUtils.isNull(currentPageText) || CommonUtils.isNull(pageCountText)){
                return;
            }
            //将当前页字符串转换成int整数
            int currentPage = Integer.parseInt(currentPageText);
            //将总页数字符串转为int整数
            int pageCount = Integer.parseInt(pageCountText);
            //获取单据体数据的json串
            String xbillEntryJson = this.getView().getPageCache().get("xbillEntryJson");
            // Falls back to the model field when the page cache no longer holds the line JSON.
            if(CommonUtils.isNull(xbillEntryJson)){
                xbillEntryJson = (String) this.getModel().getValue("fxyz_crdentryjson_tag");
            }
            //json串转为LinkedHashMap
            LinkedHashMap<String,Object> xbillEntryJsonMap =
                    JSON.parseObject(xbillEntryJson, LinkedHashMap.class, new Feature[0]);
            //获取当前分录控件
            String treeentryEntityKey = "fxyz_treeentryentity" + entryNum;
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl(treeentryEntityKey);
            //通过entrykey获取当前分录对应的变更信息，这里缓存的fxyz_treeentryentity0_entrykey是编码
            String entrykey = this.getView().getPageCache().get(treeentryEntityKey+"_entrykey");
            // The entity key is the same one countLabel cached for this slot, so the page is
            // rendered from the same entity's array that was counted.
            if(!CommonUtils.isNull(entrykey)){
                //获取当前分录的变更信息
                Object entry= xbillEntryJsonMap.get(entrykey);
                // Each branch does nothing when the slot is already at the boundary page.
                // Otherwise it updates which buttons are enabled, renders the new page, and writes
                // the new number to both the page-number field and the "currentpage" cache.
                switch(pageLabelKey) {
                    case "fxyz_nextpage":
                        //若当前页为最后一页的话，则不翻页
                        if (currentPage == pageCount) {

                        } else {
                            // Example: with pageCount 3 and currentPage 2, the page becomes 3,
                            // which equals pageCount, so next and last are disabled. First and
                            // previous are always enabled after moving forward.
                            currentPage++;
                            if (currentPage == pageCount) {
                                //更改最后以及下一页按钮为禁用
                                this.getView().setEnable(false, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                            }
                            //上一页、首页按钮可用
                            this.getView().setEnable(true, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                            //更改当前页
                            this.getModel().setValue("fxyz_currentpagenum"+entryNum,currentPage);
                            //重新加载当前页分录数据
                            this.batchSetEntry(entry,entryNum, currentPage);
                            this.getView().getPageCache().put("currentpage"+entryNum, String.valueOf(currentPage));

                        }

                        break;

                    case "fxyz_lastpage":
                        if (currentPage == pageCount) {
                        } else {
                            this.getView().setEnable(true, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                            this.getView().setEnable(false, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                            // Jumps straight to the last page. The cache stores pageCountText
                            // directly because it equals the new page number.
                            currentPage = pageCount;
                            this.batchSetEntry(entry,entryNum, currentPage);
                            this.getModel().setValue("fxyz_currentpagenum"+entryNum,currentPage);
                            this.getView().getPageCache().put("currentpage"+entryNum, pageCountText);

                        }
                        break;

                    case "fxyz_previouspage":
                        if (currentPage == 1) {
                        } else {
                            // Example: moving back from page 2 gives page 1, which disables
                            // previous and first. Next and last are always enabled after moving
                            // back.
                            currentPage--;
                            if (currentPage == 1) {
                                this.getView().setEnable(false, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                            }
                            this.getView().setEnable(true, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                            this.batchSetEntry(entry, entryNum,currentPage);
                            this.getModel().setValue("fxyz_currentpagenum"+entryNum,currentPage);
                            this.getView().getPageCache().put("currentpage"+entryNum, String.valueOf(currentPage));

                        }
                        break;

                    case "fxyz_firstpage":
                        if (currentPage == 1) {
                        } else {
                            // Jumps straight to page 1, which always disables the backward buttons
                            // and enables the forward ones.
                            currentPage = 1;
                            this.getView().setEnable(true, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                            this.getView().setEnable(false, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                            this.batchSetEntry(entry, entryNum,currentPage);
                            this.getModel().setValue("fxyz_currentpagenum"+entryNum,currentPage);
                            this.getView().getPageCache().put("currentpage"+entryNum, String.valueOf(currentPage));

                        }
                        break;

                    default:
                        break;
                }

                // 恢复单元格更新并重新绑定分录数据
                if (entryGrid.isStopUpdateCell()) {
                    entryGrid.setStopUpdateCell(false);
                    entryGrid.bindData(new BindingContext(this.getModel().getEntryEntity(treeentryEntityKey)));
                }
            }
        }
    }

    /**
     * 计算引用信息中各个分录的变更个数并赋值给相应的标签，设置总页数相关信息
     * 需要修改业务分录的时候，不仅要更改对应的分录标签名，在这里还要在最后一行语句手动添加或删减下标,将多余的分录设置为隐藏
     * @param xbillEntryJsonMap 各业务实体的变更信息
     */
    public void countLabel(LinkedHashMap<String,Object> xbillEntryJsonMap) {
        // treeEntryNum is both the number of slots assigned so far and the index the next changed
        // entity will take.
        int treeEntryNum = 0;
        if(!CommonUtils.isNull(xbillEntryJsonMap)) {
            Iterator<Map.Entry<String,Object>> i = xbillEntryJsonMap.entrySet().iterator();
            //遍历所有的分录
            while (i.hasNext()) {
                Map.Entry<String,Object> entry = i.next();
                //获取当前分录的所有信息
                Object entryJSONArray = entry.getValue();
                // Only values that are JSON arrays are treated as an entity's list of lines. Other
                // values in the map are skipped.
                if (entryJSONArray instanceof JSONArray) {
                    //当前分录的几种变更类型的变更量
                    int sum =0,upSum=0,newSum=0,delSum=0;
                    String entryName ="";
                    //将当前分录信息转为Json数组
                    JSONArray treeEntrys = (JSONArray) entryJSONArray;
                    //设置treeEntryNum为0~5（因为最后统计完treeEntryNum还要加1所以这里设好上限）
                    if(treeEntryNum>5){
                        treeEntryNum=5;
                    }
                    //遍历当前分录信息
                    for (Object entryjson : treeEntrys) {
                        if (entryjson instanceof Map) {
                            Map lineEntryjsonmap = (Map) entryjson;
                            if (!CommonUtils.isNull(lineEntryjsonmap)) {
                                //当前分录信息的变更头数据的变更类型
                                String lineChangeType = (String) lineEntryjsonmap.get("f");
                                //当前分录的名称
                                entryName = getTransString((String) lineEntryjsonmap.get("n"));
                                //获取各个变更头的变更类型数量
                                if(!CommonUtils.isNull(lineChangeType)){
                                    // "*" and "+" bump their own counter and then reach the sum
                                    // step below. "-" bumps delSum and sum, and continue skips the
                                    // nested-array check. An unknown flag counts only toward sum.
                                    // Example: rows flagged *, +, -, = (with a changed child), and
                                    // = (unchanged) give upSum 2, newSum 1, delSum 1 and sum 4.
                                    switch(lineChangeType)
                                    {
                                        case "*":
                                            upSum++;
                                            break;
                                        case "+":
                                            newSum++;
                                            break;
                                        case "-":
                                            delSum++;
                                            //删除类型计入总数
                                            sum++;
                                            continue;
                                        default:
                                            break;
                                    }
                                    //非未变更类型计入总数
                                    if(!"=".equals(lineChangeType)){
                                        sum++;
                                    }

                                    //该行是否被更新
                                    if ("=".equals(lineChangeType)) {
                                        //遍历该行所有的字段信息
                                        for (Object lineObject : lineEntryjsonmap.values()) {
                                            if (lineObject instanceof JSONArray) {
                                                String changeType = key_equal;
                                                JSONArray fieldsJsonArray = (JSONArray) lineObject;
                                                for (Object obj : fieldsJsonArray) {
                                                    if (obj instanceof Map) {
                                                        Map maps = (Map) obj;
                                                        if(!CommonUtils.isNull(maps) && !"=".equals(maps.get("f"))){
                                                            changeType = key_update;
                                                            break;
                                                        }
                                                    }
                                                }
                                                //变更类型为："*",说明不是没有改变，则该行应该被记录
                                                if(key_update.equals(changeType)){
                                                    sum++;
                                                    upSum++;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // Only entities with at least one counted row take a slot. The cached entity
                    // key links the slot back to its JSON array for later rendering.
                    if (sum != 0) {
                        //使这些有变更的分录其分录标签名为fxyz_treeentryentity0,1,...
                        String treeEntityKeyName = "fxyz_treeentryentity" + treeEntryNum;
                        //将分录对应的实体编号放入缓存待afterbinddata中用到
                        this.getView().getPageCache().put(treeEntityKeyName+"_entrykey", entry.getKey());
                        //设置各主分录的变更信息标签的值(即为ControlAp内容)
                        this.setCountLabel(sum, upSum, newSum, delSum, treeEntryNum);
                        this.setEntryenName("fxyz_entity"+treeEntryNum, entryName);
                        //判断该分录总分录数是否需要显示分页(即上下页选择)按钮
                        this.isNeedPaged(sum, String.valueOf(treeEntryNum));
                        //设置完该分录后计数++
                        treeEntryNum++;
                    }

                }
            }
        }
        //处理封装数据分录类型不够的情况
        for(int i=treeEntryNum;i<6;i++) {
            this.getView().setVisible(false, new String[]{"fxyz_entity"+i});
        }
    }

    /**
     * 监听控件值改变事件，用于确认当前在哪一页
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        //当前值发生变化的属性名
        String fieldName = e.getProperty().getName();
        //"fxyz_currentpagenum"+num该分录当前所在页
        if(fieldName.contains("fxyz_currentpagenum")){
            // Gets the slot digit from the last character of the field name, in the same way click
            // does.
            String entryNum=String.valueOf(fieldName.charAt(fieldName.length()-1));
            //获取当前页码
            int currentPage = (int) this.getModel().getValue(fieldName);
            // Clamps values below 1 and writes 1 back into the field. For example, an entered 0
            // becomes 1.
            if (currentPage < 1) {
                currentPage = 1;
                this.getModel().setValue(fieldName, 1);
            }
            //获取 总页数
            String pageCountText = this.getView().getPageCache().get("pagecount" + entryNum);
            // Slots without paging have no cached page count, so nothing is rendered again for
            // them.
            if(StringUtils.isNull(pageCountText)){
                return;
            }
            //获取最大页数
            int pageCountNum = Integer.parseInt(pageCountText);
            // Clamps values above the total. For example, entering 7 with 3 pages shows page 3 and
            // writes 3 back.
            if (currentPage > pageCountNum) {
                currentPage = pageCountNum;
                this.getModel().setValue(fieldName, pageCountNum);
            }
            //获取缓存中已显示的页码
            String currentPageText = this.getView().getPageCache().get("currentpage" + entryNum);
            if(StringUtils.isNull(currentPageText)){
                return;
            }
            int currentPageNum = Integer.parseInt(currentPageText);
            // Skips rendering when the requested page is already the one shown, according to the
            // cache.
            if(currentPage == currentPageNum) {
                return;
            }
            //获取到单据体数据的json
            String xbillEntryJson = this.getView().getPageCache().get("xbillEntryJson");
            if(CommonUtils.isNull(xbillEntryJson)){
                xbillEntryJson = (String) this.getModel().getValue("fxyz_crdentryjson_tag");
            }
            LinkedHashMap<String,Object> xbillEntryJsonMap =
                    JSON.parseObject(xbillEntryJson, LinkedHashMap.class, new Feature[0]);
            String treeentryEntityKey = "fxyz_treeentryentity" + entryNum;
            //获取到分录控件
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl(treeentryEntityKey);
            String entrykey = this.getView().getPageCache().get(treeentryEntityKey+"_entrykey");
            Object entry= xbillEntryJsonMap.get(entrykey);
            // isNeedPaged caches a page count only when there are more than rowCount rows, so
            // pageCountNum is at least 2 and the first-page and last-page branches can't both
            // apply. Middle pages enable all four buttons.
            if (currentPage == 1) {
                this.getView().setEnable(true, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                this.getView().setEnable(false, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                this.batchSetEntry(entry,entryNum, currentPage);
                this.getView().getPageCache().put("currentpage"+entryNum, String.valueOf(currentPage));

            }else if (currentPage == pageCountNum) {
                //pageCountText为最大页数
                this.getView().setEnable(true, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                this.getView().setEnable(false, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                this.batchSetEntry(entry,entryNum, currentPage);
                this.getView().getPageCache().put("currentpage"+entryNum, pageCountText);

            }else{
                this.getView().setEnable(true, new String[] {"fxyz_previouspage"+entryNum,"fxyz_firstpage"+entryNum});
                this.getView().setEnable(true, new String[] {"fxyz_lastpage"+entryNum,"fxyz_nextpage"+entryNum});
                this.batchSetEntry(entry,entryNum, currentPage);
                this.getView().getPageCache().put("currentpage"+entryNum, String.valueOf(currentPage));

            }
            // 恢复单元格更新并重新绑定分录数据
            if (entryGrid.isStopUpdateCell()) {
                entryGrid.setStopUpdateCell(false);
                entryGrid.bindData(new BindingContext(this.getModel().getEntryEntity(treeentryEntityKey)));
            }
        }
    }

    /**
     * 处理变更信息的单据头数据
     * @param xbillHeardJson 单据头变更信息JSON
     */
    public void setXBillHeard(String xbillHeardJson){
        // At the top level of the header JSON, "n" is the document name and "f" the header's
        // change flag. Each value that is a map describes one header field with the c/o/n/e keys.
        LinkedHashMap<String, Object> billHeardChangeJson =
                JSON.parseObject(xbillHeardJson, LinkedHashMap.class, new Feature[0]);
        if(billHeardChangeJson !=null){
            //单据的名称，将其赋值为最外层的分录标签名
            String entryName = (String) billHeardChangeJson.get("n");
            if(!CommonUtils.isNull(entryName)) {
                //将单据头部分录标签更名为对应的变更单名称
                this.setEntryenName("fxyz_entity", entryName);

            }

            EntryGrid billHeardEntry =(EntryGrid) this.getView().getControl("fxyz_billxinfo");
            // Turns off grid paging so that every changed header field is listed on one page.
            billHeardEntry.setSplitPage(false);

            //单据头变更类型
            String lineChangeType = (String) billHeardChangeJson.get("f");
            //若变更单头变更类型为未变更则隐藏该表头
            if ("=".equals(lineChangeType)) {
                //隐藏变更单头分录
                this.getView().setVisible(false, new String[] {"fxyz_billxinfo"});
            }
            int upSum = 0;
            // Plain string values such as "n" and "f" fail the Map test, so only field entries
            // create rows.
            for (Object lineObject : billHeardChangeJson.values()) {
                if (lineObject instanceof Map) {
                    Map billHeardFieldMap = (Map) lineObject;
                    if(!CommonUtils.isNull(billHeardFieldMap)){
                        //该字段是否有改变
                        String fieldIsequal = (String) billHeardFieldMap.get(key_isequals);
                        //非未变更的字段生成一行
                        if (!"=".equals(fieldIsequal)) {
                            //分录数据生成
                            int row= this.getModel().createNewEntryRow("fxyz_billxinfo");
                            //设置各个分录的值
                            if(!CommonUtils.isNull(billHeardFieldMap.get(key_fieldname))) {
                                this.getModel().setValue("fxyz_fieldname", this.getTransString((String) billHeardFieldMap.get(key_fieldname)), row);
                            }
                            if(!CommonUtils.isNull(billHeardFieldMap.get(key_oldValue))) {
                                this.getModel().setValue("fxyz_oldvalue", this.getTransString((String) billHeardFieldMap.get(key_oldValue)), row);
                            }
                            if(!CommonUtils.isNull(billHeardFieldMap.get(key_newValue))) {
                                this.getModel().setValue("fxyz_newvalue", this.getTransString((String) billHeardFieldMap.get(key_newValue)), row);
                            }
                            //变更单头的变更类型为更新，只在第一行添加一个变更标签
                            if(row==0) {
                                this.getModel().setValue("fxyz_changetype", BizChangeTypeEnum.UPDATE.getName(), row);
                            }

                            //若发现真实变更则将"fxyz_isrealchange"设置为true
                            if ("*".equals(fieldIsequal)) {
                                this.getModel().setValue("fxyz_isrealchange", true, row);
                                upSum++;
                            }

                            //设置行颜色
                            billHeardEntry.setRowBackcolor("#ecf6ff", new int[] {row});
                        }

                    }

                }

            }

            // Both the total label and the update label show upSum rather than the number of rows
            // created.
            Label sumLabel = (Label) this.getView().getControl("fxyz_xsum");
            sumLabel.setText(
                    String.format(
                            ResManager.loadKDString(
                                    "共(%s)条", "ChangeResumeDetailPlugin_0", "mpscmm-msbd-changemodel"),
                            upSum));
            Label updateLabel = (Label) this.getView().getControl("fxyz_xupdate");
            updateLabel.setText(
                    BizChangeTypeEnum.UPDATE.getName() + "(" + upSum + ")");
            //若没有真实的数据则隐藏该分录
            if (upSum == 0) {
                this.getView().setVisible(false, new String[] {"fxyz_entity"});
            }
        }
    }

    /**
     * 给所有的变更头与变更字段分录赋值
     * @param entry 当前分录的变更信息
     * @param treeEntryNum 分录的位置编号
     * @param currentPage 需要显示（更新）第多少页的数据
     */
    public void batchSetEntry(Object entry,String treeEntryNum,int currentPage)
    {
        // Returns without clearing or touching the grid when there is no array for this slot.
        if(CommonUtils.isNull(entry) || CommonUtils.isNull(treeEntryNum)){
            return ;
        }
        //分录的编号
        String entryKeyName ="fxyz_treeentryentity"+treeEntryNum;

        //判断单据当前分录是不是Json数组
        if (entry instanceof JSONArray) {
            //当前页面的分录数据模型
            IDataModel dataModel =this.getModel();
            //当前页面要展示的开始位置
            int startIndex =  rowCount * (currentPage - 1) ;
            // A row with running count sum is shown when startIndex < sum <= endIndex. With
            // rowCount 10, page 2 shows counts 11 to 20. Since sum is incremented before each test
            // and so is at least 1, a start of -1 on page 1 acts the same as 0.
            if(startIndex==0){
                startIndex=-1;
            }
            //当前页面要展示的结束位置
            int endIndex =  rowCount * currentPage ;
            //已计数的变更行数
            int sum =0;
            //将变更类型的分录信息转为数组
            JSONArray treeEntrys = (JSONArray) entry;
            //分录对象
            TreeEntryGrid entryGrid = (TreeEntryGrid) this.getView().getControl(entryKeyName);
            //移除原有分录数据
            this.getModel().deleteEntryData(entryKeyName);
            //暂停单元格更新，赋值完成后统一绑定
            entryGrid.setStopUpdateCell(true);
            //填充这层数据中主要信息变更信息
            for (Object entryjson : treeEntrys) {
                if (entryjson instanceof Map) {
                    //一个主要的分录节点信息
                    Map lineEntryjsonmap = (Map) entryjson;
                    // Empty row maps and rows with no "f" flag are not shown and do not add to the
                    // page count.
                    if(CommonUtils.isNull(lineEntryjsonmap)){
                        continue;
                    }
                    //行颜色
                    String lineColor = "#ecf6ff";
                    //当前分录主节点变更类型
                    String lineChangeType = (String) lineEntryjsonmap.get("f");
                    String entryName = this.getTransString((String) lineEntryjsonmap.get("n"));
                    //没有变更类型的变更头不处理
                    if(CommonUtils.isNull(lineChangeType)){
                        continue;
                    }
                    // A "-" row takes one label row and no field rows, and uses up one count of
                    // the page window.
                    switch(lineChangeType)
                    {
                        case "+":
                            lineColor = "#d5fbe2";
                            break;
                        case "-":
                            lineColor = "#fef1d0";
                            //删除类型分录直接设置为一行
                            sum++;
                            // The label text joins the row name, its "l" value, "_" and the
                            // readable change type.
                            if(startIndex< sum && endIndex >=sum){
                                // 分录数据生成
                                int newRowIndex =  dataModel.createNewEntryRow(entryKeyName);
                                // 设置分录标签的值（信息为：分录名称 + 编码位置 + "_" + 变更类型）
                                dataModel.setValue("fxyz_seq_entry"+treeEntryNum,
                                                entryName+lineEntryjsonmap.get("l")+"_"+getChangeType(lineChangeType),newRowIndex);
                                //颜色设置
                                entryGrid.setRowBackcolor(lineColor, new int[] {newRowIndex});
                            }else if(sum > endIndex){
                                // The page is full, so rendering ends here. The caller still
                                // resumes cell updates and binds the grid.
                                return;
                            }
                            continue;
                        case "*":
                            lineColor = "#ecf6ff";
                            break;
                        default:
                            break;
                    }

                    // 变更头所在行号
                    int rowNum = -1;
                    //变更头变更类型不是未变更
                    if(!key_equal.equals(lineChangeType)){
                        //判断当前行是否要显示
                        sum++;
                        if(startIndex< sum && endIndex >=sum){
                            //需要被添加的子分录数组
                            ArrayList<Object> childArrays = new ArrayList<>();
                            //遍历变更头的所有信息
                            Iterator lineIterator =lineEntryjsonmap.values().iterator();
                            //存放字段信息的arraylist
                            ArrayList<Map> childMapList = new ArrayList<>();
                            while (lineIterator.hasNext()) {
                                Object lineObject = lineIterator.next();
                                if (lineObject instanceof Map) {
                                    Map childrenRow = (Map) lineObject;
                                    //若字段信息为空或者是"未变更"类型，则不生成分录
                                    if(CommonUtils.isNull(childrenRow) ) {
                                        continue;
                                    }
                                    String childEntryFlag = (String) childrenRow.get(key_isequals);
                                    if(!CommonUtils.isNull(childEntryFlag)  && key_equal.equals(childEntryFlag)){
                                        continue;
                                    }
                                    // The header row is created only when the first changed field
                                    // map is found. If none is found, rowNum stays -1.
                                    if(rowNum==-1){
                                        // 分录数据生成
                                        rowNum =  dataModel.createNewEntryRow(entryKeyName);
                                        // 设置分录标签的值（信息为：分录名称 + 编码位置 + "_" + 变更类型）
                                        dataModel.setValue("fxyz_seq_entry"+treeEntryNum,
                                                        entryName+lineEntryjsonmap.get("l")+"_"+getChangeType(lineChangeType),rowNum);
                                        //颜色设置
                                        entryGrid.setRowBackcolor(lineColor, new int[] {rowNum});
                                    }
                                    childMapList.add(childrenRow);

                                }else if(lineObject instanceof JSONArray){
                                    childArrays.add((JSONArray)lineObject);
                                }

                            }

                            // Inserts one child row under the header row for each changed field
                            // map, and setEntryValue fills them in the same order.
                            int[] insertedRows = dataModel.batchInsertEntryRow(entryKeyName,rowNum,childMapList.size());
                            //给分录的字段信息赋值
                            for(int i=0;i<insertedRows.length;i++){
                                this.setEntryValue(treeEntryNum,childMapList.get(i),insertedRows[i]);
                            }
                            //颜色设置
                            entryGrid.setRowBackcolor(lineColor, insertedRows);

                            // Each nested array gets its own child row under the header row.
                            // childTreeEntrys fills it, and deletes it again when the array has no
                            // real change.
                            for(Object childArray : childArrays){
                                JSONArray jsonArray = (JSONArray) childArray;
                                //新增一行分录，分录用于展示子分录
                                int childRowNum =  dataModel.insertEntryRow(entryKeyName,rowNum);
                                //颜色设置
                                entryGrid.setRowBackcolor(lineColor, new int[] {childRowNum});

                                //生成每个更新字段后面的Children分录数据
                                this.childTreeEntrys(
                                        jsonArray,childRowNum,treeEntryNum,lineEntryjsonmap,entryGrid);
                            }

                        }else if(sum > endIndex){
                            // Leaves the row loop once the count passes the page end, unlike the
                            // "-" case, which returns.
                            break;
                        }
                    }

                    //当前行未超出本页范围（子分录变更行在下面按页计数）
                    if(endIndex >=sum) {
                        // 未变更的变更头：子分录有变更时才生成行
                        if (key_equal.equals(lineChangeType)) {
                            // Uses the same rule as countLabel: each nested array with an entry
                            // whose "f" isn't "=" adds one to sum. Inside the window it gets a
                            // header row, labelled with the update type because changeType is "*",
                            // plus a child row.
                            for (Object lineObject : lineEntryjsonmap.values()) {
                                if (lineObject instanceof JSONArray) {
                                    JSONArray fieldsJsonArray = (JSONArray) lineObject;
                                    String changeType = key_equal;
                                    for (Object obj : fieldsJsonArray) {
                                        if (obj instanceof Map) {
                                            Map maps = (Map) obj;
                                            if(!CommonUtils.isNull(maps) && !key_equal.equals(maps.get("f"))){
                                                changeType = key_update;
                                                break;
                                            }
                                        }
                                    }
                                    //变更类型不为："=",说明有子分录被改变了
                                    if(key_update.equals(changeType)){
                                        sum++;
                                        if(startIndex< sum && endIndex >=sum){
                                            // 分录数据生成
                                            rowNum =  dataModel.createNewEntryRow(entryKeyName);
                                            // 设置分录标签的值（信息为：分录名称 + 编码位置 + "_" + 变更类型）
                                            dataModel.setValue("fxyz_seq_entry"+treeEntryNum,
                                                            entryName+lineEntryjsonmap.get("l")+"_"+getChangeType(changeType), rowNum);
                                            //新增一行分录，分录用于展示子分录
                                            int childRowNum =  dataModel.insertEntryRow(entryKeyName,rowNum);

                                            //颜色设置
                                            entryGrid.setRowBackcolor("#ecf6ff", new int[] {rowNum,childRowNum});

                                            //生成每个更新字段后面的Children分录数据
                                            this.childTreeEntrys(
                                                    fieldsJsonArray,childRowNum,treeEntryNum,lineEntryjsonmap,entryGrid);
                                        }else if(sum > endIndex){
                                            // The page is full, so the rest of the array is not
                                            // read.
                                            return ;
                                        }
                                    }

                                }
                            }

                        }
                    //若不能添加多一行了则直接返回，不用在取当前页后面的数据
                    }else if(endIndex < sum){
                        break;
                    }

                }
            }

        }

    }


    /**
     * 生成所有变更字段(不包含头部修改)的Children分录数据
     * @param childTreeEntry 子分录变更的Json信息
     * @param rowNum 用于展示子分录的行号
     * @param treeEntryNum 分录的排序号
     * @param jsonmap 变更头的变更信息，后面要用到变更头扩展字段
     * @param entryGrid 对应的TreeEntryGrid
     */
    public void childTreeEntrys(JSONArray childTreeEntry,int rowNum
            ,String treeEntryNum,Map<String,Object> jsonmap,EntryGrid entryGrid)
    {
        //当前页面的分录数据模型
        IDataModel dataModel =this.getModel();
        //分录编号
        String entityKey = "fxyz_treeentryentity"+treeEntryNum;
        // First pass: counts child nodes flagged "+", "-" or "*". Those three cases fall through
        // to the shared break. Nodes with other flags or no flag are not counted.
        int sum =0;
        for(Object object : childTreeEntry){
            if (object instanceof Map){
                Map map = (Map) object;
                if(CommonUtils.isNull(map)){
                    continue;
                }
                //当前子节点变更类型
                String lineChangeType = (String) map.get("f");

                if(!CommonUtils.isNull(lineChangeType)){
                    switch(lineChangeType)
                    {
                        case "+":
                        case "-":
                        case "*":
                            sum++;
                        default:
                            break;
                    }
                }
            }
        }
        //需要生成的行数为0说明子节点没有真实变更，最开始创建的分录行需要删除
        if(sum==0){
            dataModel.deleteEntryRow(entityKey, rowNum);
            return ;
        }
        //批量插入子分录行
        int[] newRows = dataModel.batchInsertEntryRow(entityKey, rowNum, sum);
        //当前已使用的子分录行下标
        int rowIndex = 0;
        //先在每个子节点下插入变更字段行
        for(Object object : childTreeEntry){
            if (object instanceof Map){
                Map map = (Map) object;
                if(CommonUtils.isNull(map)){
                    continue;
                }
                //当前子节点变更类型
                String lineChangeType = (String) map.get("f");
                if(!CommonUtils.isNull(lineChangeType) && key_equal.equals(lineChangeType)){
                    continue;
                }
                // 行号
                int row = newRows[rowIndex];
                rowIndex++;
                //删除类型的子节点不展示字段，下一个子节点紧随其后
                if(key_delete.equals(lineChangeType) || key_equal.equals(lineChangeType)){
                    if(newRows.length > rowIndex){
                        newRows[rowIndex] = row + 1;
                    }
                    continue;
                }

                //获取有变更的字段信息，根据变更字段数量创建分录数据
                ArrayList<Map> fieldsJson = new ArrayList<>();
                // Collects a node's field maps whose "e" flag isn't "=", including fields with no
                // flag.
                for(Object fieldsObject :map.values()){
                    if(fieldsObject instanceof Map){
                        Map fieldsMap = (Map) fieldsObject;
                        if(CommonUtils.isNull(fieldsMap)){
                            continue;
                        }
                        //子节点每一个字段变更标志
                        String fieldEqualFlag = (String) fieldsMap.get(key_isequals);
                        if(!CommonUtils.isNull(fieldEqualFlag) && key_equal.equals(fieldEqualFlag)){
                            continue;
                        }

                        fieldsJson.add(fieldsMap);

                    }
                }
                int[] insertedRows = dataModel.batchInsertEntryRow(entityKey,row,fieldsJson.size());
                //插入字段行后，下一个子节点的行号需要后移
                if(newRows.length > rowIndex){
                    newRows[rowIndex] = newRows[rowIndex - 1] + insertedRows.length + 1;
                }
            }
        }

        // 当前页面的分录数据对象
        DynamicObjectCollection entryEntity =  this.getModel().getEntryEntity(entityKey);
        rowIndex = 0;
        //该分录下各变更类型的数量
        int cancelCount = 0,updateCount =0, addCount=0;
        //最后一个子节点的标题名
        String lastSmallTitleName = null;
        for(Object object : childTreeEntry){
            if (object instanceof Map){
                Map map = (Map) object;
                if(CommonUtils.isNull(map)){
                    continue;
                }
                //当前子节点变更类型
                String lineChangeType = (String) map.get("f");
                if(!CommonUtils.isNull(lineChangeType) && key_equal.equals(lineChangeType)){
                    continue;
                }
                // Stops when there are more nodes than reserved rows.
                if(newRows.length <= rowIndex){
                    return ;
                }
                int row = newRows[rowIndex];
                rowIndex++;
                //修改的子节点标题名
                lastSmallTitleName = getTransString((String) map.get("n"));
                // Sets the node's own label row to its name, its "l" value, "_" and the readable
                // change type.
                DynamicObject smallNameDynamicObj =  entryEntity.get(row);
                // 设置分录标签的值（信息为：子节点名称 + 编码位置 + "_" + 变更类型）
                smallNameDynamicObj.set("fxyz_seq_entry"+treeEntryNum,
                        lastSmallTitleName+map.get("l")+"_"+getChangeType(lineChangeType));

                String rowColor = null;
                if(!CommonUtils.isNull(lineChangeType)){
                    switch(lineChangeType)
                    {
                        case "+":
                            rowColor = "#d5fbe2";
                            addCount++;
                            break;
                        // A "-" node is only colored and counted. It has no field rows to fill.
                        case "-":
                            //删除类型只设置颜色
                            cancelCount++;
                            rowColor = "#fef1d0";
                            entryGrid.setRowBackcolor(rowColor, new int[] {row});
                            continue;
                        case "*":
                            rowColor = "#ecf6ff";
                            updateCount++;
                            break;
                        default:
                            break;
                    }
                }
                //颜色设置
                entryGrid.setRowBackcolor(rowColor, new int[] {row});

                //有真实变更的字段信息
                ArrayList<Map> changedMapList = new ArrayList<>();
                // Only field maps whose "e" flag is present and not "=" are listed for filling.
                for(Object fieldsObject :map.values()){
                    if(fieldsObject instanceof Map){
                        Map fieldsMap = (Map) fieldsObject;
                        if(!CommonUtils.isNull(fieldsMap)){
                            String fieldEqualFlag = (String) fieldsMap.get(key_isequals);
                            if(!CommonUtils.isNull(fieldEqualFlag) && !key_equal.equals(fieldEqualFlag)){
                                changedMapList.add(fieldsMap);
                            }
                        }
                    }
                }
                int childEntryIndex=0;
                //需要设置颜色的行
                int[] needChangeBackColorRow = new int[changedMapList.size()];
                // Scans the whole collection for rows whose fxyz_pid equals the node row's primary
                // key. The k-th matching row gets the k-th changed field, and its values are
                // stored as they are, without getTransString.
                for(int itemNum =0;itemNum<entryEntity.size();itemNum++){
                    DynamicObject child = entryEntity.get(itemNum);
                    //当前子节点下的字段行
                    if(((Long) smallNameDynamicObj.getPkValue()).longValue() == child.getLong("fxyz_pid")){
                        needChangeBackColorRow[childEntryIndex] = itemNum;

                        //字段名称
                        String fieldname = (String) changedMapList.get(childEntryIndex).get(key_fieldname);
                        //旧值
                        String oldValue = (String) changedMapList.get(childEntryIndex).get(key_oldValue);
                        //新值
                        String newValue = (String) changedMapList.get(childEntryIndex).get(key_newValue);
                        //设置各个分录的值
                        child.set("fxyz_fieldname_entry"+treeEntryNum, fieldname);
                        child.set("fxyz_newvalue_entry"+treeEntryNum, newValue);
                        child.set("fxyz_oldvalue_entry"+treeEntryNum, oldValue);
                        childEntryIndex++;
                    }

                }
                //颜色设置
                entryGrid.setRowBackcolor(rowColor, needChangeBackColorRow);
            }
        }

        //校验变更类型，若无真实变更把该分录移除
        if(cancelCount==0 && updateCount ==0 && addCount==0){
            dataModel.deleteEntryRow(entityKey,rowNum);
        }else{
            //设置标注变更信息
            dataModel.setValue("fxyz_seq_entry"+treeEntryNum,
                    (String) jsonmap.get("n") + jsonmap.get("l")
                            + "_"+ lastSmallTitleName +"("+ BizChangeTypeEnum.CANCEL.getName() +cancelCount
                            +"、"+ BizChangeTypeEnum.UPDATE.getName() +updateCount
                            +"、" + BizChangeTypeEnum.ADDNEW.getName() + addCount + ")",rowNum);

        }

    }


    /**
     * 设置分录名称
     * @param entryen 控件标识
     * @param name 名称
     */
    public void setEntryenName(String entryen,String name) {
        // Changes a control's caption at runtime by passing a "text" LocaleString to
        // updateControlMetadata.
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("text", new LocaleString(name));
        this.getView().updateControlMetadata(entryen, map1);
    }

    /**
     * 设置变更字段分录的值
     * @param treeEntryNum 分录的位置编号
     * @param entryMap 字段变更信息
     * @param rows 行号
     */
    public void setEntryValue(String treeEntryNum,Map<String,Object> entryMap,int rows) {
        if(CommonUtils.isNull(entryMap) || CommonUtils.isNull(rows)){
            return ;
        }
        //字段名称
        String fieldName = (String) entryMap.get(key_fieldname);
        //旧值
        String oldValue = (String) entryMap.get(key_oldValue);
        //新值
        String newValue = (String) entryMap.get(key_newValue);

        //设置各个分录的值
        if(!CommonUtils.isNull(fieldName)) {
            this.getModel().setValue("fxyz_fieldname_entry"+treeEntryNum, this.getTransString(fieldName),rows);
        }
        if(!CommonUtils.isNull(oldValue)) {
            this.getModel().setValue("fxyz_oldvalue_entry"+treeEntryNum, this.getTransString(oldValue),rows);
        }
        if(!CommonUtils.isNull(newValue)) {
            this.getModel().setValue("fxyz_newvalue_entry"+treeEntryNum, this.getTransString(newValue),rows);
        }
    }

    /**
     * 将变更标识转换为变更类型名称
     * @return 变更类型名称，未知标识原样返回
     */
    public String getChangeType(String f){
        // Returns an empty string when CommonUtils.isNull accepts the flag.
        String changeType = "";

        if(CommonUtils.isNull(f)){
            return changeType;
        }

        if("+".equals(f)){
            changeType = BizChangeTypeEnum.ADDNEW.getName();
        }else if("-".equals(f)){
            changeType = BizChangeTypeEnum.CANCEL.getName();

        }else if("*".equals(f)){
            changeType = BizChangeTypeEnum.UPDATE.getName();

        }else{
            // Any other flag, including "=", is returned unchanged. For example, "=" gives "=",
            // while "*" gives the update type's name.
            changeType = f;
        }
        return changeType;

    }


    /**
     * 设置具体分录的变更、新增、删除的数量，数量显示在标签内
     * @param sum 总数量
     * @param upSum 变更类型为"*"的数量
     * @param newSum 变更类型为"+"的数量
     * @param delSum 变更类型为"-"的数量
     * @param treeEntryNum 分录的位置编号
     */
    public void setCountLabel(int sum,int upSum,int newSum,int delSum,int treeEntryNum) {
        //设置总数量
        Label xsum = (Label) this.getView().getControl("fxyz_sum"+treeEntryNum);
        // The total label uses the same text template and key as the header total. Each count is
        // shown as the type name followed by the number in parentheses.
        xsum.setText(String.format(ResManager.loadKDString("共(%s)条", "ChangeResumeDetailPlugin_0", "lbht-change-changemodel"), sum));

        //设置变更数量
        Label updatesum = (Label) this.getView().getControl("fxyz_update"+treeEntryNum);
        updatesum.setText(BizChangeTypeEnum.UPDATE.getName() + "(" + upSum + ")");
        //设置新增数量
        Label newsum = (Label) this.getView().getControl("fxyz_new"+treeEntryNum);
        newsum.setText(BizChangeTypeEnum.ADDNEW.getName() + "(" + newSum + ")");
        //设置删除数量
        Label deletesum = (Label) this.getView().getControl("fxyz_delete"+treeEntryNum);
        deletesum.setText(BizChangeTypeEnum.CANCEL.getName() + "(" + delSum + ")");
    }

    /**
     * 将字符串中的 &#123; 转为反斜杠，&#124; 转为双引号，空值返回空串
     * @param str 原字符串
     * @return 转换后的字符串
     */
    public static String getTransString(String str) {
        if(StringUtils.isNotEmpty(str)) {
            if (str.contains("&#123;")) {
                // Using "\\\\" as a regex replacement writes a single backslash. For example,
                // "a&#124;b" becomes a"b. Null or empty input gives "".
                str = str.replaceAll("&#123;", "\\\\");
            }
            if (str.contains("&#124;")) {
                str = str.replaceAll("&#124;", "\"");
            }
        }else{
            str = "";
        }
        return str;
    }


    /**
     * 判断当前某一分录的所有分录数量是否大于每页显示的数量
     * 若大于则需要在该分录下面显示一个分页控制区域
     * @param sum 某一分录变更的数量
     * @param treeEntryNum 某一分录的位置编号（为了将不同的分录数数据经行区分用的）
     */
    public void isNeedPaged(int sum,String treeEntryNum) {
        // Paging is set up only when there are more than rowCount rows. With exactly 10 rows the
        // slot has one page and no paging panel.
        if(sum > rowCount) {
            //总页数
            int pageCount = sum/rowCount + (sum%rowCount > 0?1:0);
            //引用分录所在的标签名被编号
            Label pageCountLabel = (Label) this.getView().getControl("fxyz_pagecount" + treeEntryNum);
            pageCountLabel.setText(
                    String.format(ResManager.loadKDString("共(%s)页", "ChangeResumeDetailPlugin_1", "lbht-change-changemodel"), pageCount));
            //在缓存中放入该分录的总页数
            this.getView().getPageCache().put("pagecount"+treeEntryNum,String.valueOf(pageCount));
            //设置分页按钮文本
            Label nextPageLabel = (Label) this.getView().getControl("fxyz_nextpage"+treeEntryNum);
            nextPageLabel.setText(">");

            Label lastPageLabel = (Label) this.getView().getControl("fxyz_lastpage"+treeEntryNum);
            lastPageLabel.setText(">|");

            Label previousPageLabel = (Label) this.getView().getControl("fxyz_previouspage"+treeEntryNum);
            previousPageLabel.setText("<");

            Label firstPageLabel = (Label) this.getView().getControl("fxyz_firstpage"+treeEntryNum);
            firstPageLabel.setText("|<");
            //初始时默认在第一页
            this.getModel().setValue("fxyz_currentpagenum"+treeEntryNum, 1);
            //该分录当前在第1页，将首页和上一页按钮设置为不可用
            this.getView().getPageCache().put("currentpage"+treeEntryNum, "1");
            this.getView().setEnable(false, new String[] {"fxyz_previouspage"+treeEntryNum,"fxyz_firstpage"+treeEntryNum});
            //禁用分录控件
            this.getView().setEnable(false, new String[] {"fxyz_treeentryentity"+treeEntryNum});

        }else {
            //若总分录数不超过rowCount条的话禁用分录控件，并设置分页区域不可见
            this.getView().setVisible(false, new String[] {"fxyz_pageflexpanelap"+treeEntryNum});
            this.getView().setEnable(false, new String[] {"fxyz_treeentryentity"+treeEntryNum});

        }
    }


}
