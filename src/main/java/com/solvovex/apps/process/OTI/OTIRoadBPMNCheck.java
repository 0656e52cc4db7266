/*
 * Validates the parallel gateways of a BPMN process diagram and builds a tree of its paths
 * (routes). Both public methods parse the diagram into a component table with
 * OTIBPMNUtil.makeComponentDs. makeParallelGatewaytDs then turns type 3 gateways into branching
 * (30) or gathering (31) gateways. A depth-first walk from the start event follows, in which
 * setRid stamps each component's rid column with the id of the path it lies on. getComponentRoad
 * reports the first broken rule as elementid and msg, or on success returns the table of paired
 * gateways; analyseBPMNToTree returns the path tree instead. The walk uses one stack of components
 * to visit, one stack of open branch gateways, and the nextanalysised flag to skip components
 * already processed.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.LinkedList;

public class OTIRoadBPMNCheck
{

	/**
	 * 返回的分支路由的汇聚ds、命名了的返回的componentds
	 * 对于测试过的路由图，另一种检查思路是检查一个人的路由能不能从头开始按照结束任务结束，但是复杂之处在于会签，只要求走通某一结束任务即可。
	 * @throws AppException
	 */
	public DataObject getComponentRoad(String bpmn) throws AppException
	{
		DataStore parallelGatewaytDs = new DataStore();
		DataObject result = new DataObject();
		 // Each row is one diagram component with id, type and name; connection lines (type 6)
		 // also carry fromid and toid. The walk below fills the rid and nextanalysised columns.
		 DataStore componentDs = OTIBPMNUtil.makeComponentDs(bpmn);
		 //先检查路由定义的合法性
		 result = makeParallelGatewaytDs(componentDs);
		 // Gateway structure errors stop the check before any path is assigned. On success every
		 // type 3 gateway in componentDs has become type 30 or 31.
		 if(result.containsKey("msg"))
		 {
			 return result;
			 
		 }
		 // The start event is a type 0 component without parentcmiid. Only the first such row is
		 // used, and its id names the main path.
		 DataStore startvds  = componentDs.findAll(" type == 0 and parentcmiid == null");
		 String startid = startvds.getString(0, "id");
		 // 开始任务的路径id就是开始任务id
		 int startrow = componentDs.find("id == "+startid);
		 componentDs.put(startrow, "rid", startid);
		 // 路由列表：用于存放已经过的并行路由分支结点
		 LinkedList<String> listGateway =  new LinkedList<>();
		 // 任务列表：用于存放所有待命名路径的任务
		 LinkedList<String> listComponent = new LinkedList<>();
		 //任务树
		DataStore bpmnTree = new DataStore();
		 // listComponent is used as a stack, since push and pop both work on its head. The walk is
		 // therefore depth-first: a branch is followed to its end before its sibling branches are
		 // taken.
		 listComponent.push(startid);
		 bpmnTree.put(0, "id", startid);
		 // The root row has an empty parent, which later marks a gather gateway reached on the
		 // main path.
		 bpmnTree.put(0, "pid", "");
		 while(!listComponent.isEmpty())
		 {
			 // 逐一查找，构建路由树
			 String id = listComponent.pop();
			 int row  =  componentDs.find(" id == "+id);
			 
			 // 找不到对应的组件，停止分析
			 if(row == -1) break;
			 
			 int type = componentDs.getInt(row, "type");
			 String rid = componentDs.getString(row, "rid");
			 // The flag is set when a component is popped, not when it is pushed, so a component
			 // reachable by two lines can sit on the stack twice before it is first processed.
			 componentDs.put(row, "nextanalysised", "1");
			 if(type==6) //连接线
			 {
				 String lienToId = componentDs.getString(row, "toid");
				 int lienTorow = componentDs.find(" id == "+lienToId);
				 String lienToAnalysised = componentDs.getString(lienTorow, "nextanalysised");
				 int lienTotype = componentDs.getInt(lienTorow, "type");
				 // A line entering a gather gateway ends the current branch path. The gateway
				 // takes the path that encloses the branch, read as the parent in the tree row of
				 // the current path.
				 if(lienTotype==31) //#1 并行路由汇聚
				 {
					int pNodeRow =  bpmnTree.find("id == "+rid);
					if(pNodeRow == -1 )
					{
						// 单向流程原则下，一个任务只有可能有一个父亲结点
						throw new AppException("");
					}
					String p_rid = bpmnTree.getString(pNodeRow, "pid");
					// An empty parent means the current path is the main path, so no branch
					// gateway was opened before this gather.
					if("".equals(p_rid))
					{	
						// 状态树结构错误。
						result.put("elementid", lienToId);
						result.put("msg", "并行路由没有成对使用。");
						return result;
						
					}
					result = setRid(componentDs, lienToId, p_rid  );
				 }
				 else
				 {
					 result = setRid(componentDs, lienToId, rid);
					 
				 }

				if(result.containsKey("msg"))
				{
					return result;
						
				}
				
				 // Targets already processed are not pushed again, which stops the walk on loops
				 // such as a line back to an earlier task.
				 if("1".equals(lienToAnalysised)) continue;
				 //如果下一个不是已经运行过的用户任务:1.结束任务（可能结束任务就是开始任务--自环），2并行路由汇聚结点，入栈，并继续延展分支
				 else listComponent.push(lienToId);
			 }
			 else if (type==30)//#2 并行路由分支
			 {
				 // Each outgoing line of a branch gateway starts a new path whose rid is the
				 // line's own id. For example, gateway G with lines L1 and L2 gives the paths L1
				 // and L2, both recorded in the tree under G's path.
				 DataStore tempPG = componentDs.findAll("fromid == "+id+" and type == 6");
				 for(int i=0;i<tempPG.rowCount();i++)
				 {
					 String lineid = tempPG.getString(i, "id");
					 String lienAnalysised = tempPG.getString(i, "nextanalysised");
					 
					 result = setRid(componentDs, lineid,lineid);
					 
					 if(result.containsKey("msg")) return result;
					 
					 if(!"1".equals(lienAnalysised)) listComponent.push(lineid);
					 
					 
					 bpmnTree.put(bpmnTree.rowCount(), "id", lineid);
					 bpmnTree.put(bpmnTree.rowCount()-1, "pId", rid);

				}
				
				 // The gateway is remembered so that the next gather processed can be paired with
				 // it; the innermost open branch is on top.
				 listGateway.push(id);
			 }
			 else if (type==31)//#3 并行路由聚合
			 {
				// A gather with no pending branch gateway means the gateways are not used in
				// pairs.
				if(listGateway.isEmpty())
				{
					//并行路由没有成对使用
					result.put("elementid", id);
					result.put("msg", "并行路由没有成对使用。");
					return result;
				}
				
				// The gather is paired with the most recent branch gateway and takes that
				// gateway's path, which closes the branch.
				String lienInRoadStartId =  listGateway.pop();
				//rid即是rid是上一个路由的rid
				int lienInRoadStartRow = componentDs.find(" id == "+lienInRoadStartId);
				String preComponentRid = componentDs.getString(lienInRoadStartRow, "rid");
				String preComponentId = componentDs.getString(lienInRoadStartRow, "id");
				componentDs.put(row, "rid", preComponentRid);
				// 并行分支：记录最后汇聚结点之前的并行分支开始路由
				result = registerParralGatherGateway(preComponentId, id, parallelGatewaytDs,componentDs);
				if(result.containsKey("msg")) return result;
				 DataStore tempPG = componentDs.findAll("fromid == "+id+" and type == 6");
		
				 for(int i=0;i<tempPG.rowCount();i++)
				 {
					 String lineid = tempPG.getString(i, "id");
					 String lienAnalysised = tempPG.getString(i, "nextanalysised");
					 
					 // Outgoing lines take the rid read when the gather was popped, which the
					 // entering line had set to the enclosing path.
					 result = setRid(componentDs, lineid, rid);
					 
					 if(result.containsKey("msg")) return result;
					 
					 if("1".equals(lienAnalysised)) continue;
					 else listComponent.push(lineid);
					 
				}
			 }
			 else
			 {
				 // Tasks, events and any other components pass their path on unchanged to every
				 // outgoing line.
				 DataStore tempOther = componentDs.findAll("fromid == "+id+" and type == 6");	
				 for(int i=0;i<tempOther.rowCount();i++)
				 {
					 String tempid =tempOther.getString(i, "id");
					 String analysised = tempOther.getString(i, "nextanalysised");
					 
					 result = setRid(componentDs, tempid, rid);
					 
					 if(result.containsKey("msg")) return result;
					 
					 if("1".equals(analysised)) continue;
					 else listComponent.push(tempid);
					 
				}

			 }
		 }

		 // 检查所有结点是否都关联了路由
		 int cannotReachRow = componentDs.find(" rid == null");
		 // A component still without a rid was never reached from the start event.
		 if(cannotReachRow!=-1)
		 {
			 
			 String cannotReachName = componentDs.getString(cannotReachRow, "name");
			 String cannotReachid = componentDs.getString(cannotReachRow, "id");
			 result.put("elementid", cannotReachid);
			 if(cannotReachName!=null&&!cannotReachName.equals(""))
			 {
				 result.put("msg", "任务【"+cannotReachName+"】不可到达。");
			 }
			 else
			 {
				 result.put("msg", "任务不可到达。");
			 }
			 return result;
		 }
		 // 检查并行路由中的任务能不能到达其它封闭并行路由之外的结束任务
		 // 结束任务的路径必须是开始任务所在的路径
		 DataStore endEventDs = componentDs.findAll(" type == 8 ");
		 // Every end event must lie on the main path, because one on a branch path lets the flow
		 // finish without closing that branch. The message names the user tasks that feed the end
		 // event from a branch path, or falls back to a general message when none of its sources
		 // is a task.
		 for(int i=0;i<endEventDs.size();i++)
		 {
			 String endEventId = endEventDs.getString(i, "id");
			 int endEventRow = componentDs.find("id == "+endEventId);
			 String endEventRid = componentDs.getString(endEventRow, "rid");
			 if(endEventRid.equals(startid))
			 {
				 continue;
			 }
			 else
			 {
				 //对流入该结束任务的线条判断其路由rid是否都是开始任务id，不是，报错
				 DataStore flowds = componentDs.findAll("toid == "+endEventId+" and type == 6");
				 String labelString = "";
				 for(int j=0;j<flowds.size();j++)
				 {
					 String fromid = flowds.getString(j, "fromid");
					 int  row = componentDs.find("id == "+fromid +" and type == 1 ");  // 判断是否任务指向了结束
					 // 如果指向结束任务的线条来源于一个任务
                     if(row>=0)
                     {
                         String rid_fromcomponent = componentDs.getString(row, "rid");
                         if(!rid_fromcomponent.equals(startid))
                         {
							 String name = componentDs.getString(row, "name");
							 labelString = labelString + "【" +name+"】"; 
                         }
                     }
				 }
				 if(labelString.equals(""))
				 {
					 result.put("elementid", endEventId);
					 result.put("msg", "结束任务不能在并行路由内部使用。");
					return  result;
				 }
				 else
				 {
					 result.put("elementid", endEventId);
					 result.put("msg", labelString + "后不能有结束任务。");
					return  result;
				 }
				 
			 
			 }
		 }
		 // Checks on user task outlets run only after every path check has passed.
		 result = checkTPAndFlow(componentDs);

		 if(result.containsKey("msg")) return result;
		 // On success the result has no msg and carries the gateway pairs.
		 result.put("parallelGatewaytDs", parallelGatewaytDs);
		 return result;
	}
	// 检查一些不允许的连线情况
	private DataObject checkTPAndFlow(DataStore componentDs) throws AppException
	{
		
		final DataStore tpds = componentDs.findAll("type == 1");
		final DataStore lineds = componentDs.findAll("type == 6");
		DataObject result = new DataObject();
		// Every user task needs at least one outgoing line, and when it has several, each must be
		// named. For example, two lines with one of them unnamed fail on the unnamed line.
		for(int i=0;i<tpds.size();i++)
		{
			String eleId = tpds.getString(i, "id");
			String tplabel = tpds.getString(i, "name");
			
			// 检查任务有没有出路
			DataStore tpSourceLine = lineds.findAll("fromid == "+eleId);
			if(tpSourceLine ==null || tpSourceLine.rowCount()==0)
			{
				 result.put("elementid", eleId);
				 result.put("msg", "【"+tplabel+"】后没有出路，请在流程图中为该任务添加出路。");
				 
				 return result;
			}
			else
			{
				//如果出路超过1条，则需要每一个都要有名称才可以。
				if(tpSourceLine.rowCount()>1)
				{
					for(int j=0;j<tpSourceLine.rowCount();j++)
					{
						String linelabel = tpSourceLine.getString(j, "name");
						String lineid = tpSourceLine.getString(j, "id");
						if(linelabel ==null || linelabel.equals(""))
						{
							 result.put("elementid", lineid);
							 result.put("msg", "路径没有名称，该路径的起始任务后有多条出路，必须为每一条出路配置名称。");
							 return result;
							
						}
					}
				}
					
			}
		}
	
		return result;
		
		
	}
	
	/**
	 * Records a branch/gather pair, and seeing the same pair again is accepted. It is an error if
	 * either gateway is already paired with a different partner, or if the branch's outgoing count
	 * differs from the gather's incoming count; a branch with 3 outgoing lines may only pair with
	 * a gather entered by 3.
	 */
	private DataObject registerParralGatherGateway(String branchingGateID,String gatherGateID,DataStore parallelGatewaytDs,DataStore componentDs) throws AppException
	{
		// 检查分支路由与汇聚路由配对唯一，且分支路由的出度等于汇聚路由的入度
		
		DataObject result = new DataObject();
		
		int row =  parallelGatewaytDs.find("branchinggateid == "+branchingGateID+" and gathergateid == "+gatherGateID); 
		// 该配对已经登记过，直接返回
		if(row != -1)
		{
			return result;
			
		}
		int rowB = parallelGatewaytDs.find("branchinggateid == "+branchingGateID);	
		if(rowB!=-1)
		{
			result.put("elementid", branchingGateID);
			result.put("msg", "分支路由的配对路由不唯一。");
			return result;
			
		}
		int rowG = parallelGatewaytDs.find("gathergateid == "+gatherGateID);	
		if(rowG!=-1)
		{
			result.put("elementid", gatherGateID);
			result.put("msg", "汇聚路由的配对路由不唯一。");
			return result;
			
		}
		
		int outdegree = componentDs.findAll(" fromid == "+branchingGateID).size();
		int indegree = componentDs.findAll(" toid == "+gatherGateID).size();	
		if(outdegree != indegree)
		{
			result.put("elementid", branchingGateID);
			result.put("msg", "分支路由和汇聚路由的出入度不相等。");
			return result;
			
		}

		DataObject temp = new DataObject();
		temp.put("branchinggateid", branchingGateID);
		temp.put("gathergateid", gatherGateID);
		// outindegree stores the count shared by both gateways once the check has passed.
		temp.put("outindegree",indegree  );
		parallelGatewaytDs.addRow(temp);
		return result;
		
		
	}
	/***
	 * bpmn如果不合格返回组件类型dataobject
	 */
	private DataObject makeParallelGatewaytDs(DataStore componentDs ) throws AppException
	{
		DataObject result = new DataObject();
		 final DataStore exclusiveGateway = componentDs.findAll("type == 3");
		 final DataStore line = componentDs.findAll("type == 6");
		 // Each type 3 gateway needs both incoming and outgoing lines, and more than one line on
		 // exactly one side. One line in and three out makes a branch (30); three in and one out
		 // makes a gather (31).
		 for(int i =0;i<exclusiveGateway.size();i++)
		 {	 
			String id = exclusiveGateway.getString(i, "id");
			DataStore fromid = line.findAll(" fromid == "+id);
			// 所有的并行路由都有出路
			 if(fromid == null || fromid.rowCount()==0)
			 {
				 result.put("elementid", id);
				 result.put("msg", "并行路由没有出路。");
				 return result;
			 }
			
			DataStore toid = line.findAll(" toid == "+id);
			 // 所有的并行路由都可以到达
			 if(toid == null || toid.rowCount()==0)
			 {
				 result.put("elementid", id);
				 result.put("msg", "并行路由无法到达。");
				 return result;
			 }
		
			 // 一个路由的出度和入度不能都为一
			 if(toid.rowCount()==1&&fromid.rowCount()==1)
			 {
				 result.put("elementid", id);
				 result.put("msg", "并行路由不允许同时只有一条转入路径和一条转出路径。");
				 return result;
				 
			 }
			 if(fromid.size()>1&&toid.size()>1)
			 {
				 result.put("elementid", id);
				 result.put("msg", "并行路由不允许既有汇聚也有分支。");
				 return result;
			 }
			 // 设置路由类型为并行路由分支
			 else if (fromid.size()>1)
			 {
				 
				 componentDs.put(componentDs.find(" id == "+id), "type", 30);
			 }
			 // 设置路由类型为并行路由汇聚
			 else if(toid.size()>1)
			 {
				 componentDs.put(componentDs.find(" id == "+id), "type", 31);

			 }
			
		 }
	
		 return result;
	}
	/**
	 * Assigns path p_rid to component p_id if it has no path yet, and reassigning the same path is
	 * accepted. A different path means the component is reachable from two paths, and the error
	 * message then depends on whether it is a user task, an end event or anything else.
	 */
	private DataObject setRid(DataStore componentDs,String p_id,String p_rid) throws AppException
	{
		int row =  componentDs.find("id == "+p_id);
		DataObject result = new DataObject();
		
		DataObject  componentDO = componentDs.get(row);
		String rid = componentDO.getString("rid");
		// The stored rid is compared with the text "null", which this check treats as no path
		// assigned yet.
		if(rid.equals("null"))
		{	
			componentDs.put(row, "rid", p_rid);
			return result; // 赋值为路由id
		}
		// 已经赋了值，仅当两个相等不报错
		if(rid.equals(p_rid)) return result;
		int type = componentDO.getInt("type");
		// 不允许用户任务属于两个路径
		if(type==1)
		{
			
			String name = componentDO.getString("name");
			result.put("elementid", p_id);
			result.put("msg", "【"+name+"】不允许既可以由并行路由分支内部转入，又可以由并行路由分支外部转入。");

			return result;
		}
		// 结束任务属于两个路径
        else if(type == 8)
        {

            // For an end event, the user tasks that feed it from outside the main path are listed,
            // as in the end event check of getComponentRoad.
            DataStore flowds = componentDs.findAll("toid == "+p_id+" and type == 6");
            DataStore startvds  = componentDs.findAll(" type == 0 and parentcmiid == null");
            String startid = startvds.getString(0, "id");
            String labelString = "";
            for(int j=0;j<flowds.size();j++)
            {
                String fromid = flowds.getString(j, "fromid");
                int  row_from = componentDs.find("id == "+fromid +" and type == 1 ");  // 判断是否任务指向了结束
                // 如果指向结束任务的线条来源于一个任务
                if(row_from>=0)
                {
                    String rid_fromcomponent = componentDs.getString(row_from, "rid");
                    if(!rid_fromcomponent.equals(startid))
                    {
                        String name = componentDs.getString(row_from, "name");
                        labelString = labelString + "【" +name+"】";
                    }
                }
            }
            if(labelString.equals(""))
            {
                result.put("elementid", p_id);
                result.put("msg", "流程图中并行路由不封闭。");
                return  result;
            }
            else
            {
                result.put("elementid", p_id);
                result.put("msg", labelString + "后不能有结束任务。");
                return  result;

            }
        }
        else
		{
			result.put("elementid", p_id);
			result.put("msg", "流程图中并行路由不封闭。");

			return result;

		}
        
	}
	/**
	 * Walks the diagram like getComponentRoad but builds a display tree whose rows have id, pId,
	 * type (road, parallelGateway or userTask) and name. The walk continues whatever
	 * makeParallelGatewaytDs and setRid report.
	 */
	public DataStore analyseBPMNToTree(String bpmn) throws AppException
	{

		DataObject result = new DataObject();
		DataStore componentDs = OTIBPMNUtil.makeComponentDs(bpmn);
		 //先检查路由定义的合法性
		 result = makeParallelGatewaytDs(componentDs);

		 DataStore startvds  = componentDs.findAll(" type == 0 and parentcmiid == null");
		 String startid = startvds.getString(0, "id");
		 // 开始任务的路径id就是开始任务id
		 int startrow = componentDs.find("id == "+startid);
		 componentDs.put(startrow, "rid", startid);
		 // 路由列表：用于存放已经过的并行路由分支结点
		 LinkedList<String> listGateway =  new LinkedList<>();
		 // 任务列表：用于存放所有待命名路径的任务
		 LinkedList<String> listComponent = new LinkedList<>();
		 //任务树
		DataStore bpmnTree = new DataStore();
		 listComponent.push(startid);
		 bpmnTree.put(0, "id", startid);
		 bpmnTree.put(0, "pId", "");
		 bpmnTree.put(0, "type", "road");
		 bpmnTree.put(0, "name", "");
		 while(!listComponent.isEmpty())
		 {
			 // 逐一查找，构建路由树
			 String id = listComponent.pop();
			 int row  =  componentDs.find(" id == "+id);
			 // 找不到对应的组件，停止分析
			 if(row == -1) break;
			 int type = componentDs.getInt(row, "type");
			 String rid = componentDs.getString(row, "rid");
			 componentDs.put(row, "nextanalysised", "1");
			 if(type==6) //连接线
			 {
				 String lienToId = componentDs.getString(row, "toid");
				 int lienTorow = componentDs.find(" id == "+lienToId);
				 String lienToAnalysised = componentDs.getString(lienTorow, "nextanalysised");
				 int lienTotype = componentDs.getInt(lienTorow, "type");
				 String name = componentDs.getString(lienTorow, "name");
				 // Only gather gateways, branch gateways and user tasks are followed. A line to
				 // any other type, such as an end event, gets no further and its target is not
				 // assigned a path here.
				 if(lienTotype==31) //#1 并行路由汇聚
				 {
					int pNodeRow =  bpmnTree.find("id == "+rid);
					if(pNodeRow == -1 )
					{
						// 单向流程原则下，一个任务只有可能有一个父亲结点
						throw new AppException("");
					}
					String p_rid = bpmnTree.getString(pNodeRow, "pid");
					String p_type = bpmnTree.getString(pNodeRow, "type");
					// A road row has its branch gateway as parent, so the lookup climbs one more
					// level to the path that holds the gateway. For L1 under gateway G on start
					// path S, it goes from L1 to G to S, and the gather gets S.
					if(p_type.equals("road"))
					{
						 pNodeRow =  bpmnTree.find("id == "+p_rid);
						 p_rid = bpmnTree.getString(pNodeRow, "pid");
					}

					// An empty parent here means the gather was reached on the main path, which is
					// thrown as an error.
					if("".equals(p_rid))
					{	
						// 状态树结构错误。
						throw new AppException("");
						
					}
					result = setRid(componentDs, lienToId, p_rid  );

					 //如果下一个不是已经运行过的用户任务:1.结束任务（可能结束任务就是开始任务--自环），2并行路由汇聚结点，入栈，并继续延展分支
					 if("1".equals(lienToAnalysised)) continue;
					 else listComponent.push(lienToId);

				 }
				 else if(lienTotype==30) //连到并行路由分支点
				 {
					 // 连接线的rid是父路由的id
					 result = setRid(componentDs, lienToId, rid);
				
					//如果下一个不是已经运行过的用户任务:1.结束任务（可能结束任务就是开始任务--自环），2并行路由汇聚结点，入栈，并继续延展分支
					if("1".equals(lienToAnalysised)) continue;
					else 
					{
						
						// The branch gateway becomes a tree node under the current path, and its
						// roads will be placed under it.
						bpmnTree.put(bpmnTree.rowCount(), "id", lienToId);
						bpmnTree.put(bpmnTree.rowCount()-1, "pId", rid);
						bpmnTree.put(bpmnTree.rowCount()-1, "type", "parallelGateway");
						bpmnTree.put(bpmnTree.rowCount()-1, "name", "并行路由");

						listComponent.push(lienToId);
					}

					
				 }
				 else if (lienTotype==1)// 所有普通任务的出线一般都可以经由这里进入下一个任务
				 {	 
					 result = setRid(componentDs, lienToId, rid);
					if("1".equals(lienToAnalysised)) continue;
					else 
					{
						// Each user task is added once, under the path it lies on, with the task's
						// name.
						bpmnTree.put(bpmnTree.rowCount(), "id", lienToId);
						bpmnTree.put(bpmnTree.rowCount()-1, "pId", rid);
						bpmnTree.put(bpmnTree.rowCount()-1, "type", "userTask");
						bpmnTree.put(bpmnTree.rowCount()-1, "name", name);

						listComponent.push(lienToId);
					}
				 }
				
			 }
			 else if (type==30)//#2 并行路由分支
			 {
				 DataStore tempPG = componentDs.findAll("fromid == "+id+" and type == 6");
				 for(int i=0;i<tempPG.rowCount();i++)
				 {
					 String lineid = tempPG.getString(i, "id");
					 String lienAnalysised = tempPG.getString(i, "nextanalysised");
					 
					 result = setRid(componentDs, lineid,lineid);

					 if("1".equals(lienAnalysised)) continue;
					 else 
					 {
						 
						bpmnTree.put(bpmnTree.rowCount(), "id", lineid);
						// Here road rows are placed under the gateway's own id, so the tree shows
						// gateways between a path and its branch roads.
						bpmnTree.put(bpmnTree.rowCount()-1, "pId", id);
						bpmnTree.put(bpmnTree.rowCount()-1, "type", "road");
						bpmnTree.put(bpmnTree.rowCount()-1, "name", "");
						listComponent.push(lineid);

					 }
					 
					 
					 

				}
				
				 listGateway.push(id);
			 }
			 else if (type==31)//#3 并行路由聚合
			 {
				
				// There is no emptiness check here, and LinkedList.pop throws
				// NoSuchElementException when no branch gateway is pending.
				String lienInRoadStartId =  listGateway.pop();
				
				//rid即是rid是上一个路由的rid
				int lienInRoadStartRow = componentDs.find(" id == "+lienInRoadStartId);
				String preComponentRid = componentDs.getString(lienInRoadStartRow, "rid");
				componentDs.put(row, "rid", preComponentRid);

				 DataStore tempPG = componentDs.findAll("fromid == "+id+" and type == 6");
		
				 for(int i=0;i<tempPG.rowCount();i++)
				 {
					 String lineid = tempPG.getString(i, "id");
					 String lienAnalysised = tempPG.getString(i, "nextanalysised");
					 
					 result = setRid(componentDs, lineid, rid);
					 
					 if("1".equals(lienAnalysised)) continue;
					 else listComponent.push(lineid);
					 
				}
			 }
			 else
			 {
				 DataStore tempOther = componentDs.findAll("fromid == "+id+" and type == 6");	
				 for(int i=0;i<tempOther.rowCount();i++)
				 {
					 String tempid =tempOther.getString(i, "id");
					 String analysised = tempOther.getString(i, "nextanalysised");
					 
					 result = setRid(componentDs, tempid, rid);
					 
					 if("1".equals(analysised)) continue;
					 else listComponent.push(tempid);
					 
				}

			 }
		 }
		
		 // Rows are in visiting order, with the start path first.
		 return bpmnTree;
	}
	
}
