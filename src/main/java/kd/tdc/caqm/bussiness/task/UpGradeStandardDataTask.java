/*
 * Repairs qualification-standard records of caqm_qualistandard in a scheduled-job task by filling
 * three kinds of missing values and writing the records back. execute builds three QFilters, and
 * each build method runs its query method with one of them, patches the loaded objects in memory
 * and returns them. The three arrays are then saved in order through STANDARD_HELPER. For
 * capability-rank entries, the root group and path come from the dimension tree that
 * buildAllDimTreeRoot and buildTreeRoot assemble from hbss_capacitygroup, and getFirstLevelNode
 * walks that tree upward. After saving, the same filters are queried again and the difference in
 * record counts is logged as successes and failures.
 */
package kd.tdc.caqm.bussiness.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 升级标准数据，
 * 1.选择区分组为空时补上默认区分组
 * 2.资质要求的评定形式、是否限制有效期为空时补上默认值
 * 3.资质定级中缺少根节点和路径的数据补上根节点和路径
 */
public class UpGradeStandardDataTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(UpGradeStandardDataTask.class);

    /** 标准库 */
    private static HRBaseServiceHelper STANDARD_HELPER = new HRBaseServiceHelper("caqm_qualistandard");

    /** 项目库 */
    private static HRBaseServiceHelper ITEM_HELPER = new HRBaseServiceHelper("hbss_capacityitem");

    /** 维度 */
    private static HRBaseServiceHelper DIM_HELPER = new HRBaseServiceHelper("hbss_capacitygroup");

    private static String HBSS_CAPACITYGROUP = "hbss_capacitygroup";

    private static String PARENT_DIM = "parentdim";

    /**
     * Id of the synthetic root made by buildAllDimTreeRoot and the parent id given to every
     * first-level dimension in buildTreeRoot; getFirstLevelNode stops climbing when it reaches a
     * node whose parent is this value.
     */
    private static String TREE_ROOT = "-1";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 标准库-选择区分组
        QFilter chooseGroupQFilter = new QFilter("choosedgroup.fbasedataid_id", "is null", null);
        // Matches standards that have no selected group row; the build step adds one to each of
        // them.
        DynamicObject[] needUpdateGradeChooseGroupS = buildNeedUpdateGradeChooseGroupS(chooseGroupQFilter);

        // 标准库-资质要求-评定形式
        QFilter quaRequireEntityQFilter = new QFilter("qualirequireentity", "is not null", null);
        // Selects standards with requirement rows where the assessment form is null or 0, or the
        // expiry flag is null or a single blank; a single space counts as unset here and in the
        // build method alike.
        QFilter assessFormFilter = new QFilter("qualirequireentity.assessform", "is null", null);
        assessFormFilter.or(new QFilter("qualirequireentity.assessform", "=", 0L));
        assessFormFilter.or(new QFilter("qualirequireentity.islimitexdate", "is null", null));
        assessFormFilter.or(new QFilter("qualirequireentity.islimitexdate", "=", " "));
        quaRequireEntityQFilter.and(assessFormFilter);
        DynamicObject[] needUpdateGradeQuaRequireEntityS = buildNeedUpdateGradeQuaRequireEntityS(quaRequireEntityQFilter);

        // 标准库-资质定级 选择项目对应的自评和上级评定默认选中，信息组件的根节点和路径必录
        QFilter quaCapRankEntryQFilter = new QFilter("qualicaprankentry", "is not null", null);
        // Root group null or 0, or inherit path null or a single blank, are joined by OR so that
        // either gap selects the standard.
        QFilter rootGroupQFilter = new QFilter("qualicaprankentry.rootgroup", "is null", null);
        rootGroupQFilter.or(new QFilter("qualicaprankentry.rootgroup", "=", 0L));
        QFilter groupInheritPathQFilter = new QFilter("qualicaprankentry.groupinheritpath", "is null", null);
        groupInheritPathQFilter.or(new QFilter("qualicaprankentry.groupinheritpath", "=", " "));
        rootGroupQFilter.or(groupInheritPathQFilter);
        quaCapRankEntryQFilter.and(rootGroupQFilter);
        DynamicObject[] needUpGradeQualiCapRankEntryS = buildNeedUpGradeQualiCapRankEntryS(quaCapRankEntryQFilter);

        // 更新数据
        try {
            // 选择区分组
            if (needUpdateGradeChooseGroupS.length > 0) {
                // Empty arrays are skipped. The saves run one after another in one try, so an
                // exception from an earlier save skips the later ones.
                STANDARD_HELPER.updateDatas(needUpdateGradeChooseGroupS);
            }
            // 资质要求-评定形式
            if (needUpdateGradeQuaRequireEntityS.length > 0) {
                STANDARD_HELPER.updateDatas(needUpdateGradeQuaRequireEntityS);
            }
            // 资质定级
            if (needUpGradeQualiCapRankEntryS.length > 0) {
                STANDARD_HELPER.updateDatas(needUpGradeQualiCapRankEntryS);
            }
        } catch (Exception exc) {
            // Only the exception message is logged, at info level; the return still lets the
            // finally block run its recount.
            LOGGER.info("UpGradeStandardDataTask-happen-error-and-info:{}", exc.getMessage());
            return;
        } finally {
            // These are counts of standard records, not of entry rows, and a record matching two
            // filters is counted in both arrays.
            int originNeedUpGradeCount = needUpdateGradeChooseGroupS.length + needUpdateGradeQuaRequireEntityS.length +
                    needUpGradeQualiCapRankEntryS.length;
            // Re-runs the three queries with the same filter objects after saving; whatever still
            // matches is reported as failed.
            int latestNeedUpGradeCount = this.getLatestNeedUpGradeCount(chooseGroupQFilter, quaRequireEntityQFilter,
                    quaCapRankEntryQFilter);
            // Example: 4 + 3 + 3 = 10 records selected and 2 still matching afterwards give
            // successCount 8 and failCount 2.
            int successCount = originNeedUpGradeCount - latestNeedUpGradeCount;
            LOGGER.info("UpGradeStandardDataTask-allNeedUpGradeCount={},successCount={},failCount={}",
                    originNeedUpGradeCount, successCount, latestNeedUpGradeCount);
        }
    }

    /**
     * 构建升级—选择区分组
     */
    private DynamicObject[] buildNeedUpdateGradeChooseGroupS(QFilter chooseGroupQFilter) {
        DynamicObject[] needUpGradeChooseGroupS = this.queryNeedUpGradeChooseGroupS(chooseGroupQFilter);
        // 需要生成的主键id数
        int pkIdCounts = 0;
        // Two passes over the same array: the first counts standards whose choosedgroup collection
        // exists and is empty, so DB.genLongIds can issue exactly that many ids in one call for
        // this alias; the second pass uses them in order.
        String entityTypeAlias = "t_caqm_choosedgroup";
        if (needUpGradeChooseGroupS.length > 0) {
            for (int i = 0; i < needUpGradeChooseGroupS.length; i++) {
                DynamicObject needUpGradeChooseGroup = needUpGradeChooseGroupS[i];
                MulBasedataDynamicObjectCollection chooseGroupS =
                        (MulBasedataDynamicObjectCollection) needUpGradeChooseGroup.get("choosedgroup");
                // A null collection is skipped in both passes, so the count and the index into
                // pkIds stay in step.
                if (null != chooseGroupS && chooseGroupS.size() == 0) {
                    // 统计要生成的主键id数
                    pkIdCounts++;
                }
            }
            // 批量生成id
            long[] pkIds = DB.genLongIds(entityTypeAlias, pkIdCounts);

            // 处理数据
            int count = 0;
            for (int i = 0; i < needUpGradeChooseGroupS.length; i++) {
                DynamicObject needUpGradeChooseGroup = needUpGradeChooseGroupS[i];
                MulBasedataDynamicObjectCollection chooseGroupS =
                        (MulBasedataDynamicObjectCollection) needUpGradeChooseGroup.get("choosedgroup");
                if (null != chooseGroupS && chooseGroupS.size() == 0) {
                    // Adds one row per empty collection, taking the next pregenerated id as pkid
                    // and a fixed base-data id; example: with 5 standards of which 3 are empty, 3
                    // ids are generated and used at indices 0, 1 and 2.
                    DynamicObject dynamicObject = chooseGroupS.addNew();
                    dynamicObject.set("pkid", pkIds[count]);
                    dynamicObject.set("fbasedataid_id", 1030L);
                    count++;
                }
            }
        }
        // When the query returned nothing, the empty array comes back and execute skips this save.
        return needUpGradeChooseGroupS;
    }

    /**
     * 构建升级—资质要求-评定形式
     */
    private DynamicObject[] buildNeedUpdateGradeQuaRequireEntityS(QFilter quaRequireEntityQFilter) {
        DynamicObject[] needUpGradeQuaRequireEntityS = queryNeedUpGradeQuaRequireEntityS(quaRequireEntityQFilter);
        // Every requirement row of each returned standard is visited, but only fields that are
        // null or blank are changed.
        for (int i = 0; i < needUpGradeQuaRequireEntityS.length; i++) {
            // 默认：评定形式为空时取默认值，是否限制有效期为空时默认为是
            DynamicObject needUpGradeQuaRequireEntity = needUpGradeQuaRequireEntityS[i];
            DynamicObjectCollection quaRequireEntities = needUpGradeQuaRequireEntity.getDynamicObjectCollection(
                    "qualirequireentity");
            if (!CollectionUtils.isEmpty(quaRequireEntities)) {
                for (int j = 0; j < quaRequireEntities.size(); j++) {
                    DynamicObject quaRequireEntity = quaRequireEntities.get(j);
                    DynamicObject assessForm = quaRequireEntity.getDynamicObject("assessform");
                    String isLimitExDate = quaRequireEntity.getString("islimitexdate");
                    if (null == assessForm) {
                        // 默认评定形式
                        quaRequireEntity.set("assessform", 1849209029419659264L);
                    }
                    // Same test as the filter: an empty value or a single space is unset and
                    // becomes "1".
                    if (StringUtils.isEmpty(isLimitExDate) || " ".equals(isLimitExDate)) {
                        quaRequireEntity.set("islimitexdate", "1");
                    }
                }
            }
        }
        return needUpGradeQuaRequireEntityS;
    }

    /**
     * 构建升级—资质定级
     */
    private DynamicObject[] buildNeedUpGradeQualiCapRankEntryS(QFilter quaCapRankEntryQFilter) {
        // The first pass collects distinct non-zero item ids across all rank entries, so items and
        // the dimension tree are loaded once rather than per entry.
        DynamicObject[] needUpGradeQualiCapRankEntryS = queryNeedUpGradeQualiCapRankEntryS(quaCapRankEntryQFilter);
        Set<Long> itemIdSet = new HashSet<>(needUpGradeQualiCapRankEntryS.length);

        for (int i = 0; i < needUpGradeQualiCapRankEntryS.length; i++) {
            DynamicObject needUpGradeQualiCapRankEntry = needUpGradeQualiCapRankEntryS[i];
            DynamicObjectCollection quaCapRankEntries = needUpGradeQualiCapRankEntry.getDynamicObjectCollection(
                    "qualicaprankentry");
            if (!CollectionUtils.isEmpty(quaCapRankEntries)) {
                for (int j = 0; j < quaCapRankEntries.size(); j++) {
                    DynamicObject quaCapRankEntry = quaCapRankEntries.get(j);
                    Long itemId = quaCapRankEntry.getLong("itemid");
                    if (null != itemId && 0L != itemId) {
                        itemIdSet.add(itemId);
                    }
                }
            }
        }

        // Keyed by item id as a decimal string, which is why the lookup below uses String.valueOf.
        Map<String, Map<String, Object>> getDimInfoByItemS = this.buildDimInfoByItems(itemIdSet);

        for (int i = 0; i < needUpGradeQualiCapRankEntryS.length; i++) {
            DynamicObject quaCapRankEntry = needUpGradeQualiCapRankEntryS[i];
            DynamicObjectCollection qualiCapRankEntries =
                    quaCapRankEntry.getDynamicObjectCollection("qualicaprankentry");
            for (int j = 0; j < qualiCapRankEntries.size(); j++) {
                DynamicObject qualiCapRankEntry = qualiCapRankEntries.get(j);
                Long itemId = qualiCapRankEntry.getLong("itemid");
                Map<String, Object> paramMap = getDimInfoByItemS.get(String.valueOf(itemId));
                // Entries with no item, or whose item was not returned by the item query, are left
                // unchanged.
                if (null != itemId && 0L != itemId && null != paramMap) {
                    DynamicObject rootGroup = qualiCapRankEntry.getDynamicObject("rootgroup");
                    // Only missing values are filled, and whenever either one is filled both
                    // assessment flags are set true. If the item's group has no first-level node,
                    // the map lacks firstLevelDimId and dimPath, so null is written.
                    if (null == rootGroup) {
                        // 根节点
                        qualiCapRankEntry.set("rootgroup", paramMap.get("firstLevelDimId"));
                        qualiCapRankEntry.set("isselfassess", true);
                        qualiCapRankEntry.set("isexaminerassess", true);
                    }
                    String groupInheritPath = qualiCapRankEntry.getString("groupinheritpath");
                    if (StringUtils.isEmpty(groupInheritPath) || " ".equals(groupInheritPath)) {
                        // 从一级节点到当前节点的路径
                        qualiCapRankEntry.set("groupinheritpath", paramMap.get("dimPath"));
                        qualiCapRankEntry.set("isselfassess", true);
                        qualiCapRankEntry.set("isexaminerassess", true);
                    }
                }
            }
        }
        return needUpGradeQualiCapRankEntryS;
    }

    /**
     * 构建项目及其部分字段对应的数据集合
     *
     * @param itemIdSet 项目id集合
     * @return Map<String, Map>
     */
    private Map<String, Map<String, Object>> buildDimInfoByItems(Set<Long> itemIdSet) {
        // Null or empty input returns an empty map without querying.
        if (null == itemIdSet || itemIdSet.size() == 0) {
            return new HashMap<>(1);
        }
        DynamicObject[] itemS = ITEM_HELPER.query("id,group", new QFilter[]{new QFilter("id", "in", itemIdSet)});
        if (null == itemS || itemS.length == 0) {
            return new HashMap<>(1);
        }
        // Loads the whole dimension tree, disabled and unsubmitted dimensions included, so that
        // any item's group can be found in it.
        TreeNode rootNode = buildAllDimTreeRoot(true, true);
        Map<String, Map<String, Object>> getDimInfoByItemS = new HashMap<>(itemS.length);
        for (int i = 0; i < itemS.length; i++) {
            DynamicObject item = itemS[i];
            String itemId = item.getString("id");
            // Every returned item gets an entry: empty if it has no group, only dimId if no
            // first-level ancestor is found, otherwise also firstLevelDimId and dimPath.
            HashMap<String, Object> paramMap = new HashMap<>(3);
            DynamicObject dim = item.getDynamicObject("group");
            if (null != dim) {
                // 区分组id
                Long dimId = dim.getLong("id");
                paramMap.put("dimId", dimId);
                TreeNode currDimNode = rootNode.getTreeNode(String.valueOf(dimId));
                // 当前维度第一级节点。组件默认值使用：用于选择组件默认值使用-根节点
                TreeNode firstLevelNode = getFirstLevelNode(rootNode, currDimNode);
                if (null != firstLevelNode){
                    // 组件默认值使用：用于选择组件默认值使用-组件路径显示值
                    List<String> childPath = firstLevelNode.getChildPath(String.valueOf(dimId));
                    // 区分组层级路径
                    StringBuilder sb = new StringBuilder();
                    // The ids that getChildPath returns for dimId are joined with '-'; example:
                    // ids 10, 20, 30 give "10-20-30".
                    for (int j = 0; j < childPath.size(); j++) {
                        String childId = childPath.get(j);
                        if (sb.toString().isEmpty()) {
                            sb.append(childId);
                        } else {
                            sb.append("-").append(childId);
                        }
                    }
                    // The node id was set from the dimension's id string in buildTreeRoot, so it
                    // parses back to a long.
                    paramMap.put("firstLevelDimId", Long.parseLong(firstLevelNode.getId()));
                    paramMap.put("dimPath", sb.toString());
                }
            }
            getDimInfoByItemS.put(itemId, paramMap);
        }
        return getDimInfoByItemS;
    }

    /**
     * 获取最近的需要更新的数量
     *
     * @param chooseGroupQFilter       选择区分组
     * @param quaRequireEntityQFilter  资质要求
     * @param quaCapRankEntryQFilter   资质定级
     * @return 仍需更新的数量
     */
    private int getLatestNeedUpGradeCount(QFilter chooseGroupQFilter,
                                          QFilter quaRequireEntityQFilter, QFilter quaCapRankEntryQFilter) {
        // Runs the same three queries as the build methods without patching, so the sum counts
        // standards that still match.
        DynamicObject[] needUpGradeChooseGroupS = this.queryNeedUpGradeChooseGroupS(chooseGroupQFilter);
        DynamicObject[] needUpGradeQuaRequireEntityS = this.queryNeedUpGradeQuaRequireEntityS(quaRequireEntityQFilter);
        DynamicObject[] needUpGradeQualiCapRankEntryS = this.queryNeedUpGradeQualiCapRankEntryS(quaCapRankEntryQFilter);

        return needUpGradeChooseGroupS.length + needUpGradeQualiCapRankEntryS.length + needUpGradeQuaRequireEntityS.length;
    }

    /**
     * 查询需要升级—选择区分组
     */
    private DynamicObject[] queryNeedUpGradeChooseGroupS(QFilter chooseGroupQFilter) {
        return STANDARD_HELPER.query("choosedgroup", new QFilter[]{chooseGroupQFilter});
    }

    /**
     * 查询需要升级—资质要求-评定形式
     */
    private DynamicObject[] queryNeedUpGradeQuaRequireEntityS(QFilter quaRequireEntityQFilter) {
        // Loads only the two requirement fields that the patch reads and sets.
        return STANDARD_HELPER.query("qualirequireentity.assessform,qualirequireentity.islimitexdate",
                new QFilter[]{quaRequireEntityQFilter});
    }

    /**
     * 查询需要升级—资质定级
     */
    private DynamicObject[] queryNeedUpGradeQualiCapRankEntryS(QFilter quaCapRankEntryQFilter) {
        // itemid is loaded for the dimension lookup, and the two assessment flags because the
        // patch sets them.
        return STANDARD_HELPER.query(
                "qualicaprankentry.itemid," +
                        "qualicaprankentry.isselfassess," +
                        "qualicaprankentry.isexaminerassess," +
                        "qualicaprankentry.rootgroup," +
                        "qualicaprankentry.groupinheritpath",
                new QFilter[]{quaCapRankEntryQFilter});
    }

    /**
     * 获取当前节点第一级的父节点
     *
     * @param rootNode 根节点
     * @param currDimNode 当前维度节点
     * @return 第一级节点，找不到时为null
     */
    private TreeNode getFirstLevelNode(TreeNode rootNode, TreeNode currDimNode) {
        // Climbs parent by parent through lookups in the full tree; a null node, from a missing id
        // or a broken chain, ends the walk with null. Example: for C under B under first-level A,
        // the walk goes C to B to A, whose parent is -1, and returns A.
        if (null == currDimNode) {
            return null;
        }
        String parentId = currDimNode.getParentid();
        // 一级节点
        if (TREE_ROOT.equals(parentId)) {
            return currDimNode;
        }
        return getFirstLevelNode(rootNode, rootNode.getTreeNode(parentId));
    }

    /**
     * 构建包含所有维度的树形结构的根节点 全部
     *
     * @param isIncludeSaveAndSubmitDim 包含暂存、提交的维度
     * @param isIncludeDisableDim 包含禁用的维度
     * @return TreeNode
     */
    public static TreeNode buildAllDimTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {
        // Synthetic top node with id TREE_ROOT and an empty parent id; its text is loaded through
        // ResManager under the given resource key.
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "CapacityDictionaryService_0", "tdc-caqm-business",
                new Object[0]));
        root.setParentid("");
        root.setId(TREE_ROOT);
        root.setIsOpened(true);
        List<TreeNode> dimNodes = buildTreeRoot(isIncludeSaveAndSubmitDim, isIncludeDisableDim);
        root.addChildren(dimNodes);
        return root;
    }

    /**
     * 按照维度顺序构建树形根节点结构
     *
     * @param isIncludeSaveAndSubmitDim 包含暂存、提交的维度
     * @param isIncludeDisableDim 包含禁用的维度
     * @return 一级维度节点列表
     */
    public static List<TreeNode> buildTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {
        // Builds a flat list of all dimensions, links each to its parent through treeMap in a
        // second pass, and returns only first-level nodes; deeper nodes are reached through their
        // ancestors' children.
        List<TreeNode> dimNodeList = new ArrayList<>(16);
        List<TreeNode> allDimNodeList = new ArrayList<>(16);
        Map<String, TreeNode> treeMap = new HashMap<>(16);
        HRBaseServiceHelper capDimHelper = new HRBaseServiceHelper(HBSS_CAPACITYGROUP);
        QFilter qFilter = null;
        // When both flags are true no filter is built and every dimension is loaded.
        if (!isIncludeDisableDim) {
            qFilter = new QFilter("enable", "=", "1");
        }
        // Keeps only status C when unsubmitted dimensions are excluded, joined to the enable
        // filter by AND when both apply.
        if (!isIncludeSaveAndSubmitDim) {
            QFilter statusFilter = new QFilter("status", "=", "C");
            if (null != qFilter) {
                qFilter.and(statusFilter);
            } else {
                qFilter = statusFilter;
            }
        }
        QFilter[] qFilters = (null == qFilter) ? new QFilter[0] : new QFilter[]{qFilter};
        // Sorted by number ascending, so siblings are appended to children in number order.
        DynamicObject[] dims = capDimHelper.query("id,number,name,parentdim,type,description,index", qFilters,
                "number asc");
        for (DynamicObject dim : dims) {
            String dimId = dim.getString("id");
            TreeNode node = new TreeNode();
            node.setId(dimId);
            node.setText(dim.getString("name"));

            // 如果父节点为空，则为一级维度
            DynamicObject parentDim = dim.getDynamicObject(PARENT_DIM);
            // A parent reference with id 0 counts as no parent, which makes the node first-level.
            if (null != parentDim && parentDim.getLong("id") != 0L) {
                String parentDimId = parentDim.getString("id");
                // 是叶子节点
                node.setLeaf(true);
                node.setParentid(parentDimId);
            } else {
                node.setParentid(TREE_ROOT);
                node.setLeaf(false);
                dimNodeList.add(node);
            }
            treeMap.put(dimId, node);
            allDimNodeList.add(node);
        }

        // Linking runs only after all nodes exist, so a child loaded before its parent is still
        // attached.
        for (TreeNode currTreeNode : allDimNodeList) {
            String currParentId = currTreeNode.getParentid();
            if (TREE_ROOT.equals(currParentId)) {
                continue;
            }
            TreeNode parentNode = treeMap.get(currParentId);
            // A node whose parent was filtered out or does not exist stays unattached and so drops
            // out of the returned tree.
            if (null == parentNode) {
                continue;
            }
            List<TreeNode> children = parentNode.getChildren();
            // A node's children list may be null until its first child is added.
            if (null == children) {
                children = new ArrayList<>();
            }
            children.add(currTreeNode);
            parentNode.setChildren(children);
        }
        return dimNodeList;
    }
}
