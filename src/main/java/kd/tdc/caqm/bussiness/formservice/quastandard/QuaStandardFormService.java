/*
 * Moves values of configurable extension fields between an entity, a key-to-value map and a form
 * model or plain data map, and checks required ones. The field keys come from a JSON array of
 * ExtendBo entries that each static helper parses again. A typical path reads an entity into a
 * map, then writes that map into a form view or data map through a lookup that returns null for
 * absent or null keys. The required-field check relies on a blank test covering null, text, locale
 * values, references and collections.
 */
package kd.tdc.caqm.bussiness.formservice.quastandard;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.common.bo.qualistandard.ExtendBo;

import org.apache.commons.lang3.StringUtils;

public class QuaStandardFormService {
	private static final Log logger = LogFactory.getLog(QuaStandardFormService.class);
	
	/**
	 * 分录明细为空时提示
	 * @param view 当前视图
	 */
	public void setEmptyTipsFlexVisible(IFormView view) {
		// 源数据
		DynamicObjectCollection entry = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		// 明细为空时提示
		view.setVisible(entry.isEmpty(), "emptytipsflex");
		// The two calls are complementary, so exactly one of the tip panel and the entry grid is
		// visible.
		view.setVisible(!entry.isEmpty(), "entryentity");
	}
	
	/**
	 * 获取扩展字段值  自定义实体-数据实体
	 * @param extendJsonStr  自定义json扩展字段串
	 * @param dyObj 自定义实体
	 * @return 扩展字段map
	 */
	public static Map<String,Object> getExtendValueFromDyObj(String extendJsonStr,DynamicObject dyObj){
		// Capacity 4 is only a sizing hint; the map grows with the number of keys, and a blank or
		// absent JSON string yields an empty map.
		Map<String,Object> resultMap = new HashMap<String,Object>(4);
		// 扩展字段json
		if(HRStringUtils.isNotEmpty(extendJsonStr)){
			// 将字符串转换为集合
			List<ExtendBo> extendBos = JSONObject.parseArray(extendJsonStr, ExtendBo.class);
			logger.info("QuaStandardFormService#getExtendValueFromDyObj extendBos value:{}",extendBos.toString());
			// 获取该字段标识list
			List<String> keyList = extendBos.stream().map(i->{return i.getKey();}).collect(Collectors.toList());
			// Entries with an empty key are skipped. A repeated key is read again and simply
			// overwrites its own entry.
			keyList.stream().forEach(item->{
				if(HRStringUtils.isNotEmpty(item)){
					// 获取字段内容
					Object fieldValue = null;
					// A key the entity does not have makes dyObj.get throw. The error is logged
					// and the key is still stored with null, so the map holds every non-empty key.
					try {
						fieldValue = dyObj.get(item);
					} catch (Exception e) {
						logger.error("QuaStandardFormService#getExtendValueFromDyObj",e);
					}
					resultMap.put(item, fieldValue);
				}
			});
		}
		return resultMap;
	}
	
	/**
	 * 获取扩展字段自定义实体中同名字段的值并赋值给该字段
	 * @param extendFieldName  字段字段名称
	 * @param extendMap 扩展字段和自定义实体值map
	 * @return 字段值
	 */
	public static Object getExtendValueToDyObj(String extendFieldName,Map<String,Object> extendMap){
		// Returns null when the name is empty, the map is empty, the key is absent or its value is
		// null; callers cannot tell these cases apart.
		if(HRStringUtils.isNotEmpty(extendFieldName) && !HRMapUtils.isEmpty(extendMap)){
			if(extendMap.get(extendFieldName) != null){
				return extendMap.get(extendFieldName);
			}
		}
		return null;
	}
	
	/**
	 * 设置自定义表单扩展字段显示值
	 * @param extendJsonStr  自定义json扩展字段串
	 * @param plugin 客户端插件
	 * @param extendMap 扩展字段和自定义实体值map
	 * @param rowNum 当前行
	 */
	public static void setExtendFieldViewValue(String extendJsonStr,AbstractFormPlugin plugin,Map<String,Object> extendMap,Integer rowNum){
		// Without a plugin, view and model there is nothing to write into, so the call does
		// nothing.
		if(plugin == null || plugin.getView() == null || plugin.getView().getModel() == null){
			return;
		}
		// 扩展字段json
		if(HRStringUtils.isNotEmpty(extendJsonStr)){
			// 将字符串转换为集合
			List<ExtendBo> extendBos = JSONObject.parseArray(extendJsonStr, ExtendBo.class);
			logger.info("QuaStandardFormService#setExtendFieldViewValue extendBos value:{}",extendBos.toString());
			// 获取该字段标识list
			List<String> keyList = extendBos.stream().map(i->{return i.getKey();}).collect(Collectors.toList());
			keyList.stream().forEach(item->{
				if(HRStringUtils.isNotEmpty(item)){
					// 若rowNum为int最大值  则默认赋值为根实体  否则赋值为明细实体
					if(Integer.MAX_VALUE == rowNum) {
						plugin.getView().getModel().setValue(item, getExtendValueToDyObj(item, extendMap));
					}else {
						plugin.getView().getModel().setValue(item, getExtendValueToDyObj(item, extendMap),rowNum);
					}
					
					// In view status each extension field is disabled after its value is set, so
					// the form shows it read-only.
					if(OperationStatus.VIEW.equals(plugin.getView().getFormShowParameter().getStatus())) {
						plugin.getView().setEnable(false, item);
					}
				}
			});
		}
	}
	
	/**
	 * 设置自定义实体 扩展字段 值
	 * @param extendJsonStr  自定义json扩展字段串
	 * @param data 待赋值的数据map
	 * @param extendMap 扩展字段和自定义实体值map
	 */
	public static void setExtendFieldViewValue(String extendJsonStr,Map<String,Object> data,Map<String,Object> extendMap){
		// An empty or null data map is left untouched, so this overload only adds keys to a map
		// that already has entries.
		if(HRMapUtils.isEmpty(data)){
			return;
		}
		// 扩展字段json
		if(HRStringUtils.isNotEmpty(extendJsonStr)){
			// 将字符串转换为集合
			List<ExtendBo> extendBos = JSONObject.parseArray(extendJsonStr, ExtendBo.class);
			logger.info("QuaStandardFormService#setExtendFieldViewValue1 extendBos value:{}",extendBos.toString());
			// 获取该字段标识list
			List<String> keyList = extendBos.stream().map(i->{return i.getKey();}).collect(Collectors.toList());
			keyList.stream().forEach(item->{
				if(HRStringUtils.isNotEmpty(item)){
					// Keys missing from extendMap are put with null, overwriting whatever value
					// data held under that key.
					data.put(item, getExtendValueToDyObj(item, extendMap));
				}
			});
		}
	}
	
	/**
	 * 校验扩展字段是否必录
	 * @param extendJsonStr 自定义json扩展字段串
	 * @param extendMap 当前值
	 * @return 未录字段名称
	 */
	public static List<String> checkExtendMustInput(String extendJsonStr,Map<String,Object> extendMap) {
		List<String> errorName = new ArrayList<String>(4);
		if(StringUtils.isEmpty(extendJsonStr)) {
			return errorName;
		}
		
		List<ExtendBo> extendBos = JSONObject.parseArray(extendJsonStr, ExtendBo.class);
		for(ExtendBo extendBo : extendBos) {
			String key = extendBo.getKey();
			// A field is reported only if its key is in extendMap, its value is blank per isEmpty
			// and it is marked mandatory. A key absent from the map is not reported, e.g. {a:" "}
			// with mandatory a named "A" gives ["A"].
			if(extendMap.containsKey(key) && isEmpty(extendMap.get(key)) && extendBo.getMustInput()) {
				errorName.add(extendBo.getName());
			}
		}
		return errorName;
	}
	
	/**
	 * 判断值为空
	 * @param obj 待判断的值
	 * @return 是否为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof DynamicObject) {
			// A referenced entity counts as empty when its id is 0.
			return ((DynamicObject) obj).getLong("id") == 0;
		} else if (obj instanceof String) {
			return obj.toString().trim().equals("");
		} else if (obj instanceof OrmLocaleValue) {
			return obj.toString() == null ? true : obj.toString().trim().equals("");
		} else if(obj instanceof DynamicObjectCollection) {
			return ((DynamicObjectCollection) obj).size()==0;
		}
		// Any other type, including numbers equal to zero, counts as non-empty.
		return false;
	}
	
}
