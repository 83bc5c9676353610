/*
 * Turns one assessment form record into a map of review settings, then derives per-use versions of
 * that map. commonFormatReviewType loads the form by id and collects its review type, decimal
 * scale, score range and score tags, with each tag given as a name and a sequence value. The other
 * three methods take that map as input: examFormatReviewType adds a current value,
 * empFormatReviewType maps a star-style value to its tag's sequence, and examFormatReviewTypeValue
 * maps a sequence back to its tag name. The methods that return maps build new HashMaps from the
 * input, so top-level puts never touch the caller's map, although the tag list inside is shared.
 */
package kd.tdc.caqm.bussiness.formservice.appeal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.caqm.bussiness.application.service.AssessFormApplicationService;
import kd.tdc.caqm.common.enums.assessform.AssessFormDecimalScaleEnum;

public class AssessFormFromService {

    /**
     * Used only as the initial capacity of each two-entry tag map.
     */
    private static final int SEQ = 2;

    public static Map<String, Object> commonFormatReviewType(String assessFormId) {
        // assessFormId must be a numeric string; Long.parseLong throws NumberFormatException
        // otherwise.
        DynamicObject assessForm = AssessFormApplicationService.getInstance().queryOneById("", Long.parseLong(assessFormId));
        Map<String, Object> map = new HashMap<>(16);
        map.put("reviewType", assessForm.getString("reviewtype"));
        map.put("decimal", AssessFormDecimalScaleEnum.getNameByValue(assessForm.getString("decimal")));
        map.put("scoreLow", assessForm.get("rangelow"));
        map.put("scoreHigh", assessForm.get("rangehigh"));
        DynamicObjectCollection tagCollection = assessForm.getDynamicObjectCollection("entryentity");
        // Each entry row becomes {name: scoretag, value: seq as text}; for example, a row with seq
        // 3 and tag "Good" becomes {name:"Good", value:"3"}.
        List<Map<String, String>> optionTags = tagCollection.stream().map(row -> {
            String tag = row.getString("scoretag");
            int seq = row.getInt("seq");
            Map<String, String> resultMap = new HashMap<>(SEQ);
            resultMap.put("name", tag);
            resultMap.put("value", String.valueOf(seq));
            return resultMap;
        }).collect(Collectors.toList());
        // The same list is stored under both keys; the later methods read it through "starTags".
        map.put("optionTags",optionTags);
        map.put("starTags",optionTags);
        return map;
    }

    public static Map<String, Object> examFormatReviewType(Map<String, Object> commonFormatReviewMap,String currentValue) {
        Map<String, Object> examFormatReviewMap = new HashMap<>(commonFormatReviewMap);
        // An empty value leaves "currentValue" exactly as it was in the copied input map.
        if (HRStringUtils.isNotEmpty(currentValue)) {
            examFormatReviewMap.put("currentValue", currentValue);
        }
        return examFormatReviewMap;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> empFormatReviewType(Map<String, Object> commonFormatReviewMap, Object currentValue) {
        Map<String, Object> empFormatReviewMap = new HashMap<>(commonFormatReviewMap);
        // "currentValue" defaults to an empty string, so callers always find the key even when
        // nothing matches.
        empFormatReviewMap.put("currentValue","");
        Object reviewTypeObj = commonFormatReviewMap.get("reviewType");
        if(null == currentValue || StringUtils.isEmpty(currentValue.toString()) || null == reviewTypeObj){
            return empFormatReviewMap;
        }
        String reviewType = reviewTypeObj.toString();
        switch (reviewType) {
            // For type "30", every ★ is removed and the remaining text is matched against the tag
            // names; for example, "Good★" becomes "Good", and a tag {name "Good", value "2"} gives
            // currentValue "2". The loop does not stop at the first match, so the last matching
            // tag wins.
            case "30":
                String replaceStr = currentValue.toString().replace("★","");
                Object starTags = empFormatReviewMap.get("starTags");
                if (null == starTags){
                    break;
                }
                List<Map<String, String>> starTagList = (List<Map<String, String>>) starTags;
                for (Map<String, String> starMap: starTagList) {
                    if(null != starMap.get("name") && String.valueOf(starMap.get("name")).equals(replaceStr)){
                        currentValue = String.valueOf(starMap.get("value"));
                        empFormatReviewMap.put("currentValue",currentValue);
                    }
                }
                break;
            default:
                break;
        }
        return empFormatReviewMap;
    }


    @SuppressWarnings("unchecked")
    public static String examFormatReviewTypeValue(Map<String, Object> commonFormatReviewMap,Object currentValue) {
        Object reviewTypeObj = commonFormatReviewMap.get("reviewType");
        String reviewTypeValue = "";
        if(null == currentValue || StringUtils.isEmpty(currentValue.toString()) || null == reviewTypeObj){
            return reviewTypeValue;
        }
        String reviewType = reviewTypeObj.toString();
        switch (reviewType) {
            // For type "10", this is the reverse lookup from sequence value to tag name, and the
            // last match wins; for type "20" the raw value is returned as text; every other type,
            // or a value with no match, returns "".
            case "10":
                Object starTags = commonFormatReviewMap.get("starTags");
                if (null == starTags){
                    break;
                }
                List<Map<String, String>> starTagList = (List<Map<String, String>>) starTags;
                for (Map<String, String> starMap: starTagList) {
                    if(null != starMap.get("value") && String.valueOf(starMap.get("value")).equals(currentValue.toString())){
                        reviewTypeValue = String.valueOf(starMap.get("name"));
                    }
                }
                break;
            case "20":
                reviewTypeValue = currentValue.toString();
                break;
            default:
                break;
        }
        return reviewTypeValue;
    }
}
