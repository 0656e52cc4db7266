/*
 * Collects seed rows in one DataStore for creating many process instances at once. Both add
 * methods reject a null seed and a seed missing the biz or bljgid key. The second method also
 * requires a candidate set and writes its user and role lists into the seed before storing it.
 * getSeedVds returns the store the rows were added to.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.List;

/**
 * 用于批量申请的种子集合Bean类。
 */
public class CMISeedSet {

    //用于存储创建流程实例所需的种子信息
    private DataStore seedVds = new DataStore();

    /**
     * 向集合中添加一条种子信息。
     * @param seedPara DataObject 用于提交流程的参数，必须包含biz和bljgid
     * @throws AppException 出错时抛出AppException
     */
    public void addSeed(DataObject seedPara) throws AppException {
        // Checks run in order (null, then biz, then bljgid), so the first failure decides the
        // message; a key mapped to null still passes containsKey.
        if (seedPara == null)
            throw new AppException("调用CMISeedSet.addSeed出错：参数seedPara不能为空。");
        if (!seedPara.containsKey("biz")) {
            throw new AppException("调用CMISeedSet.addSeed出错：参数seedPara中缺少key[biz]。");
        }
        if (!seedPara.containsKey("bljgid")) {
            throw new AppException("调用CMISeedSet.addSeed出错：参数seedPara中缺少key[bljgid]。");
        }
        // Keys other than biz and bljgid are stored without checks.
        seedVds.addRow(seedPara);
    }

    /**
     * 向集合中添加一条种子信息，同时指定动态处理人和角色。
     * @param seedPara DataObject 用于提交流程的参数，必须包含biz和bljgid
     * @param candidate DynamicCandidateSet 指定处理人
     * @throws AppException 出错时抛出AppException
     */
    public void addSeedWithCandidateSet(DataObject seedPara, DynamicCandidateSet candidate) throws AppException {

        if (seedPara == null)
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数seedPara不能为空。");
        if (!seedPara.containsKey("biz")) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数seedPara中缺少key[biz]。");
        }
        if (!seedPara.containsKey("bljgid")) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数seedPara中缺少key[bljgid]。");
        }
        // The candidate set is checked only after the seed checks pass, so a seed missing biz is
        // reported first.
        if (candidate == null) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数candidate不能为空。");
        } else {
            List<String> candidateUserList = candidate.getCandidateUserList();
            List<String> candidateRoleList = candidate.getCandidateRoleList();
            // Empty lists are allowed; these two reserved keys overwrite any values the caller
            // already put under them.
            seedPara.put("_process_candidateuserlist", candidateUserList);
            seedPara.put("_process_candidaterolelist", candidateRoleList);
        }
        seedVds.addRow(seedPara);
    }

    /**
     * 获取存储在集合中的种子信息。
     * @return DataStore 种子信息数据集
     */
    public DataStore getSeedVds() {
        // Returns the collecting DataStore itself, so rows added afterwards also appear through
        // it.
        return seedVds;
    }

}
