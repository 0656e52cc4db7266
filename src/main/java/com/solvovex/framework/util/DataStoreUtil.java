package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class DataStoreUtil {

    /**
     * @DESC 解析一个标准JSON数组，数组中每个元素解析为一行
     * @DBINCLUDE
     * @CATALOG 数据集合
     * @ISREDIRECT false
     * @throws AppException
     * 异常JSONException
     * @param json
     * @return DataStore
     */
    public static DataStore parseJSON(String json) throws AppException {
        // Only null or "" is rejected; an empty array "[]" passes and returns an empty DataStore.
        if (json==null || "".equals(json)){
            throw new AppException("入参json为空，请检查!");
        }

        DataStore dso = new DataStore();
        JSONArray array;
        try {
            array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and parsed as its own DataObject, giving
                // one row per element.
                DataObject dto = DataObject.parseJSON(array.get(i).toString());
                dso.addRow(dto);
            }
            return dso;
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * 两个DataStore排序后进行合并关联，src为主表， dst相关信息放入src中去
     * @param src 主表
     * @param dst 关联字段以外的字段放到主表中去
     * @param joinKey 关联字段
     * @return 关联后的结果
     * @throws AppException
     */
    public static DataStore join(DataStore src, DataStore dst, String joinKey) throws AppException {
        if (src == null || dst == null) {
            throw new AppException("src、dst不能为空，请检查!");
        }
        if (joinKey == null || "".equals(joinKey)) {
            throw new AppException("JoinKey不能为空，请检查!");
        }

        ArrayList<String> cList = new ArrayList<String>();

        // 生成列集合，去除关联字段，其他字段放到主表中去
        LinkedHashMap<String, String> map = dst.getTypeMap();
        // Every dst column except the join key, compared ignoring case, is copied onto src rows.
        for (String key : map.keySet()) {
            if (!key.equalsIgnoreCase(joinKey)) {
                cList.add(key);
            }
        }

        // src、dst都按关联字段排序
        QuickDataStore qSrc = new QuickDataStore(src);
        // Both sides are sorted on the join key so that a single forward pass over dst suffices.
        qSrc.sort(joinKey);
        QuickDataStore qDst = new QuickDataStore(dst);
        qDst.sort(joinKey);

        DataObjectComparator comparator = new DataObjectComparator(joinKey);

        /**
         * 因为是排序后循环，dst是从里开始，并且是持续向后连着逐渐递进的 所以没必要每次循环都从头来，只需要从上一次的终点作为起点，继续向前即可
         * dstPosPointer 本次循环的开始； i、j 本次循环的过程； dstPosPointer 停在首个关联值不小于当前src行的dst行
         */
        int dstPosPointer = 0;
        // src rows are changed in place and src itself is returned; no new DataStore is built.
        for (int i = 0; i < qSrc.rowCount(); i++) {
            DataObject rowSrc = qSrc.getRow(i);
            boolean matched = false;

            for (int j = dstPosPointer; j < qDst.rowCount(); j++) {
                DataObject rowDst = qDst.getRow(j);
                int ret = comparator.compare(rowSrc, rowDst);
                // -1 ends the scan for this src row. The pointer stays at the first dst row whose key
                // is not below this src row, so the next src row resumes there instead of at the start.
                if (ret == -1) {
                    if (!matched) {
                        dstPosPointer = j;

                        // 本次无法匹配到rowDst中去，把取不上值的扔上null
                        for (int k = 0; k < cList.size(); k++) {
                            rowSrc.put(cList.get(k), null);

                        }
                    }
                    break;
                } else if (ret == 1) {
                    dstPosPointer = j + 1;
                    continue;
                } else {
                    matched = true;
                    // Scanning continues after a hit, so with duplicate dst keys the last matching
                    // dst row's values win.
                    for (int k = 0; k < cList.size(); k++) {
                        rowSrc.put(cList.get(k), qDst.getObject(j, cList.get(k)));
                    }

                }
            }
        }
        return src;
    }

}
