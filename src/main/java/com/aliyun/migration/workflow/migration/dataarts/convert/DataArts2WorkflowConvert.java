/*
 * Converts a DataArts export package into a workflow project package: the workspace becomes the
 * project, each job becomes a Workflow with an optional cron trigger and its dependency relations,
 * and each job node becomes a WorkflowNode carrying script, parameters, resource files and retry
 * settings. convert drives the flow by calling convertProject, then convertWorkflows, which builds
 * every workflow and its nodes in job-list order through convertTrigger, convertWorkflowNode,
 * getScript and convertNodeParam. Once all workflows exist, convert rewrites workflow-level
 * relation endpoints that still hold a job name into the matching workflow id. Node ids are always
 * built by getNodeId, so node ids and node-relation endpoints agree.
 */
package com.aliyun.migration.workflow.migration.dataarts.convert;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.spec.domain.DataArtsJob;
import com.aliyun.migration.spec.domain.DataArtsJobNodePropertiesDTO;
import com.aliyun.migration.spec.domain.DataArtsJobParamDTO;
import com.aliyun.migration.spec.domain.DataArtsJobScheduleCronDTO;
import com.aliyun.migration.spec.domain.DataArtsJobScheduleCronDependJobsDTO;
import com.aliyun.migration.spec.domain.DataArtsJobScheduleDTO;
import com.aliyun.migration.spec.domain.DataArtsNode;
import com.aliyun.migration.spec.domain.DataArtsNodeTypeEnum;
import com.aliyun.migration.spec.domain.DataArtsPackage;
import com.aliyun.migration.spec.domain.DataArtsProject;
import com.aliyun.migration.spec.domain.DataArtsResource;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJob;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.type.DbType;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.dataarts.util.DataArtsNodeUtils;
import com.cronutils.utils.StringUtils;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class DataArts2WorkflowConvert {

    private static final Logger log = LoggerFactory.getLogger(DataArts2WorkflowConvert.class);

    /**
     * Workflows must all be built before the relation pass, because a dependency may name a job
     * that appears later in the list.
     */
    public WorkflowProjectPackage convert(DataArtsPackage dataArtsPackage) {
        WorkflowProjectPackage workflowProjectPackage = new WorkflowProjectPackage();
        DataArtsProject dataArtsProject = dataArtsPackage.getDataArtsProject();
        WorkflowProject workflowProject = convertProject(dataArtsProject);
        workflowProjectPackage.setWorkflowProject(workflowProject);

        Map<String, DataArtsResource> resourceFileMap = dataArtsPackage.getResourceFileMap();
        Map<String, List<DataArtsCdmJob>> dataArtsCdms = dataArtsPackage.getDataArtsCdms();
        List<Workflow> workflows = convertWorkflows(workflowProject, dataArtsPackage.getDataArtsJobList(), dataArtsCdms, resourceFileMap);

        // 优化workflow依赖关系
        workflows.forEach(wf -> {
            wf.getNodeRelations().forEach(relation -> {
                // 需要替换依赖关系
                if (relation.getReType().equals(RelationPackage.ReType.WORKFLOW)) {
                    // An endpoint equal to this workflow's own id is left alone; any other
                    // endpoint is treated as a workflow name and replaced by that workflow's id
                    // when one matches, the first match in list order winning on duplicate names;
                    // unmatched names stay unchanged.
                    if (!relation.getTo().equals(wf.getWorkflowId())) {
                        workflows.stream().filter(wf1 -> wf1.getWorkflowName().equals(relation.getTo()))
                                .findFirst()
                                .ifPresent(wf1 -> relation.setTo(wf1.getWorkflowId()));
                    }
                    if (!relation.getFrom().equals(wf.getWorkflowId())) {
                        workflows.stream()
                                .filter(wf1 -> wf1.getWorkflowName().equals(relation.getFrom()))
                                .findFirst()
                                .ifPresent(wf1 -> relation.setFrom(wf1.getWorkflowId()));
                    }
                }
            });
        });
        workflowProjectPackage.setWorkflowList(workflows);
        return workflowProjectPackage;
    }

    private WorkflowProject convertProject(DataArtsProject dataArtsProject) {
        WorkflowProject workflowProject = new WorkflowProject();
        workflowProject.setProjectId(dataArtsProject.getDataArtsWorkSpaceId());
        workflowProject.setName(dataArtsProject.getDataArtsWorkspaceName());
        return workflowProject;
    }

    /**
     * Builds one Workflow per job in list order; a null job list yields an empty result.
     */
    private List<Workflow> convertWorkflows(WorkflowProject workflowProject, List<DataArtsJob> dataArtsJobList, Map<String, List<DataArtsCdmJob>> dataArtsCdms, Map<String, DataArtsResource> resourceFileMap) {
        List<Workflow> res = new ArrayList<>();
        Map<String, String> workflowNameAndId = new HashMap<>();
        // First pass records every job's name and id so that dependencies on jobs later in the
        // list can be resolved; with duplicate job names the later job's id wins.
        Optional.ofNullable(dataArtsJobList).orElse(new ArrayList<>()).forEach(dataArtsJob -> {
            workflowNameAndId.put(dataArtsJob.getName(), dataArtsJob.getId());
        });
        Optional.ofNullable(dataArtsJobList).orElse(new ArrayList<>()).forEach(dataArtsJob -> {
            Workflow workflow = new Workflow();
            String name = dataArtsJob.getName();
            workflow.setWorkflowName(name);
            workflow.setWorkflowId(dataArtsJob.getId());
            workflow.setCategoryValue(dataArtsJob.getDirectory());
            workflow.setProjectId(workflowProject.getProjectId());
            workflow.setProjectName(workflowProject.getName());
            workflow.setCustomProperties(new HashMap<>());
            // A freshly created Workflow may have no param map, so one is created before job
            // params are merged into it.
            Map<String, Object> paramMap = workflow.getParamMap();
            if (null == paramMap) {
                paramMap = new HashMap<>();
                workflow.setParamMap(paramMap);
            }
            Map<String, Object> params = dataArtsJob.getParams();
            // The same job params map is also stored under the "param" custom property, alongside
            // the copy merged into the param map.
            if (Objects.nonNull(dataArtsJob.getParams())) {
                paramMap.putAll(params);
                workflow.getCustomProperties().put("param", dataArtsJob.getParams());
            }
            // 配置所有的定时信息
            DataArtsJobScheduleDTO schedule = dataArtsJob.getSchedule();
            // A null trigger, from a missing schedule or cron, leaves the triggers unset instead
            // of storing a list that holds null.
            WorkflowTrigger workflowTrigger = convertTrigger(schedule, workflowProject, workflow);
            if (Objects.nonNull(workflowTrigger)) {
                workflow.setTriggers(Arrays.asList(workflowTrigger));
            }

            res.add(workflow);

            // 配置依赖
            List<RelationPackage> relationPackages = new ArrayList<>();
            // Without a cron block the job gets no workflow-level dependencies; when cron is
            // present, its dependJobs must be non-null because getJobs is called on it directly.
            DataArtsJobScheduleCronDTO cron = Objects.isNull(schedule) ? null : schedule.getCron();
            if (Objects.nonNull(cron)) {
                DataArtsJobScheduleCronDependJobsDTO dependJobs = cron.getDependJobs();
                List<String> jobs = dependJobs.getJobs();
                Optional.ofNullable(jobs).orElse(new ArrayList<>()).forEach(dependJobName -> {
                    // 依赖的job不在本次导入中时，直接使用job名称
                    String dependWorkflowId = workflowNameAndId.get(dependJobName);
                    // Both branches create a relation from the dependency to this workflow; only
                    // the from side differs, holding the id when the job is in this import and the
                    // raw job name otherwise, which the relation pass in convert may later
                    // resolve.
                    if (dependWorkflowId != null) {
                        RelationPackage relationPackage = RelationPackage.builder()
                                .from(dependWorkflowId)
                                .to(workflow.getWorkflowId())
                                .reType(RelationPackage.ReType.WORKFLOW)
                                .build();
                        relationPackages.add(relationPackage);
                    } else {
                        RelationPackage relationPackage = RelationPackage.builder()
                                .from(dependJobName)
                                .to(workflow.getWorkflowId())
                                .reType(RelationPackage.ReType.WORKFLOW)
                                .build();
                        relationPackages.add(relationPackage);
                    }

                });
                log.debug("{} depend job is {}", name, jobs);
            }
            List<WorkflowNode> nodes = new ArrayList<>();
            List<DataArtsNode> dataArtsNodeList = dataArtsJob.getDataArtsNodeList();
            // Nodes are converted in list order; each pre-node name becomes a NODE relation inside
            // this workflow, for example workflow id w1 with pre-node extract and node load gives
            // w1_extract to w1_load.
            Optional.ofNullable(dataArtsNodeList).orElse(new ArrayList<>()).forEach(dataArtsNode -> {
                // 转换Node
                WorkflowNode workflowNode = convertWorkflowNode(dataArtsNode, workflowProject, workflow, dataArtsCdms, resourceFileMap);
                nodes.add(workflowNode);
                List<String> preNodeName = dataArtsNode.getPreNodeName();
                if (!CollectionUtils.isEmpty(preNodeName)) {
                    preNodeName.forEach(preNode -> {
                        RelationPackage relationPackage = RelationPackage.builder()
                                .from(getNodeId(workflow.getWorkflowId(), preNode))
                                .to(getNodeId(workflow.getWorkflowId(), dataArtsNode.getName()))
                                .reType(RelationPackage.ReType.NODE)
                                .build();

                        relationPackages.add(relationPackage);
                    });
                }
            });

            workflow.setNodeRelations(relationPackages);
            workflow.setWorkflowNodes(nodes);
        });
        return res;
    }

    /**
     * Plain concatenation with no escaping, so node ids stay distinct only as long as node names
     * are distinct within a workflow; workflow w1 and node load give w1_load.
     */
    private String getNodeId(String workflowId, String nodeName) {
        return workflowId + "_" + nodeName;
    }

    /**
     * Returns null when the schedule or its cron is missing; only the missing schedule is logged.
     */
    private WorkflowTrigger convertTrigger(DataArtsJobScheduleDTO schedule, WorkflowProject workflowProject, Workflow workflow) {
        if (Objects.isNull(schedule)) {
            log.warn("schedule is null ");
            return null;
        }
        // Every trigger gets the fixed name "trigger" and is tied to the workflow and project by
        // both name and id.
        WorkflowTrigger trigger = new WorkflowTrigger();
        DataArtsJobScheduleCronDTO cron = schedule.getCron();
        if (Objects.isNull(cron)) {
            return null;
        }
        String expression = cron.getExpression();
        String startTime = cron.getStartTime();
        String endTime = cron.getEndTime();
        trigger.setCron(expression);
        trigger.setStartTime(parseStartTime(startTime));
        trigger.setEndTime(parseEndTime(endTime));
        trigger.setWorkflowName(workflow.getWorkflowName());
        trigger.setWorkflowId(workflow.getWorkflowId());
        trigger.setName("trigger");
        trigger.setProjectName(workflowProject.getName());
        trigger.setProjectId(workflowProject.getProjectId());

        return trigger;
    }

    /**
     * An empty or unparseable start time falls back to the current time, so a job always gets a
     * start time.
     */
    private LocalDateTime parseStartTime(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return LocalDateTime.now();
        }
        try {
            // ZonedDateTime.parse needs ISO-8601 text with an offset or zone; toLocalDateTime
            // keeps the wall-clock time as written in that offset and does not convert it to the
            // system zone.
            return ZonedDateTime.parse(timeStr).toLocalDateTime();
        } catch (Exception e) {
            log.error("parse trigger time error {}", timeStr, e);
        }
        return LocalDateTime.now();
    }

    /**
     * An empty or unparseable end time falls back to a fixed far-future moment, so the trigger is
     * effectively open-ended.
     */
    private LocalDateTime parseEndTime(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return LocalDateTime.parse("9999-12-31T23:59:59");
        }
        try {
            return ZonedDateTime.parse(timeStr).toLocalDateTime();
        } catch (Exception e) {
            log.error("parse trigger time error {}", timeStr, e);
        }
        return LocalDateTime.parse("9999-12-31T23:59:59");
    }

    /**
     * 按集群名称和作业名称查找cdm作业
     *
     * @param clusterName
     * @param dataArtsJobNodeName
     * @param dataArtsCdms
     */
    public static DataArtsCdmJob getDataArtsCdmJob(String clusterName, String dataArtsJobNodeName, Map<String, List<DataArtsCdmJob>> dataArtsCdms) {
        // The map is indexed by cluster name and must itself be non-null; a missing or empty
        // cluster list returns null.
        List<DataArtsCdmJob> cdmJobList = dataArtsCdms.get(clusterName);
        if (CollectionUtils.isEmpty(cdmJobList)) {
            return null;
        }
        // Linear scan with exact name equality; the first job with the given name wins.
        for (DataArtsCdmJob dataArtsCdmJob : cdmJobList) {
            if (dataArtsCdmJob.getName().equals(dataArtsJobNodeName)) {
                return dataArtsCdmJob;
            }
        }
        return null;
    }


    /**
     * Chooses the node's script by its type: CDM nodes get their CDM job serialized as JSON, and
     * every other type, sub-jobs included, uses the node's own script content. The node type must
     * be non-null.
     */
    private String getScript(DataArtsNode dataArtsNode, Map<String, List<DataArtsCdmJob>> dataArtsCdms) {
        if (Objects.isNull(dataArtsNode)) {
            return null;
        }
        String type = dataArtsNode.getType();
        // 如果是CDM，脚本为cdm作业的JSON
        if (type.equals(DataArtsNodeTypeEnum.TYPE_CDMJob.getDataArtsNodeType())) {
            String clusterName = DataArtsNodeUtils.getDataArtsClusterName(dataArtsNode);
            // An empty cluster name throws and aborts the whole conversion, whereas a missing CDM
            // job below only logs and yields a null script.
            if (StringUtils.isEmpty(clusterName)) {
                throw new RuntimeException("cluster name is empty");
            }
            String cdmJobName = DataArtsNodeUtils.getCdmJobName(dataArtsNode);
            DataArtsCdmJob dataArtsCdmJob = getDataArtsCdmJob(clusterName, cdmJobName, dataArtsCdms);
            if (Objects.isNull(dataArtsCdmJob)) {
                log.error("not found dataArtsCdmJob dataArtsNode={} clustername={} cdmJobName={}", dataArtsNode.getName(), clusterName, cdmJobName);
                return null;
            }
            return BwmJsonUtil.toJsonString(dataArtsCdmJob);
        } else if (type.equals(DataArtsNodeTypeEnum.TYPE_DLFSubJob.getDataArtsNodeType())) {
            // 如果是子任务，需要引用
            log.info("需要将脚本设置为引用的workflow的id {}", dataArtsNode.getName());
            return dataArtsNode.getScriptContent();
        }
        return dataArtsNode.getScriptContent();
    }

    /**
     * Builds one WorkflowNode from a DataArts node; the node's schedule must be non-null, since
     * its cron is read directly.
     */
    private WorkflowNode convertWorkflowNode(DataArtsNode dataArtsNode, WorkflowProject workflowProject, Workflow
            workflow, Map<String, List<DataArtsCdmJob>> dataArtsCdms, Map<String, DataArtsResource> resourceFileMap) {
        String owner = dataArtsNode.getOwner();

        String scriptContent = getScript(dataArtsNode, dataArtsCdms);

        DataArtsJobScheduleDTO schedule = dataArtsNode.getSchedule();
        DataArtsJobScheduleCronDTO cron = schedule.getCron();
        List<String> jobs = null;
        // When the cron has depend jobs, each becomes a WORKFLOW relation with this workflow's id
        // as from and the job name as to.
        if (Objects.nonNull(cron)) {
            DataArtsJobScheduleCronDependJobsDTO dependJobs = cron.getDependJobs();
            jobs = dependJobs.getJobs();
        }

        //用于设置workflow之间的依赖
        List<RelationPackage> nodeRelations = new ArrayList<>();
        String workflowId = workflow.getWorkflowId();
        Optional.ofNullable(jobs).orElse(new ArrayList<>()).forEach(dependJobName -> {
            nodeRelations.add(new RelationPackage(workflowId, dependJobName, RelationPackage.ReType.WORKFLOW));
        });

        List<RelationPackage> workflowNodeRelations = workflow.getNodeRelations();
        // A missing or empty relation list is replaced by a new list so that addAll has a mutable
        // target.
        if (CollectionUtils.isEmpty(workflowNodeRelations)) {
            workflow.setNodeRelations(new ArrayList<>());
        }
        workflow.getNodeRelations().addAll(nodeRelations);
        // 生成Node
        WorkflowNode workflowNode = new WorkflowNode();
        workflowNode.setNodeType(dataArtsNode.getType());
        workflowNode.setDbType(getDbTypeByDataArtsNodeType(dataArtsNode.getType()));
        // Uses the same id form as the NODE relations built in convertWorkflows, so the relations
        // point at this node.
        workflowNode.setNodeId(getNodeId(workflowId, dataArtsNode.getName()));
        workflowNode.setNodeName(dataArtsNode.getName());
        workflowNode.setOwner(owner);
        workflowNode.setCategoryValue(dataArtsNode.getDirectory());
        // Maximum execution time is divided by 60 with integer division, for example 150 gives 2;
        // a missing value gives a timeout of 3.
        workflowNode.setTimeout(null == dataArtsNode.getMaxExecutionTime() ? 3 : dataArtsNode.getMaxExecutionTime() / 60);
        workflowNode.setParamMap(convertNodeParam(dataArtsNode));

        workflowNode.setScript(scriptContent);
        // 获取spark等资源包
        if (!CollectionUtils.isEmpty(dataArtsNode.getProperties())) {
            dataArtsNode.getProperties().stream()
                    .filter(p -> p.getName().equals("resourcePath"))
                    .findFirst()
                    .ifPresent(p -> {
                        String resourcePath = p.getValue();
                        resourcePath = resourcePath.contains("/")
                                ? resourcePath.substring(resourcePath.lastIndexOf("/") + 1)
                                : resourcePath;
                        // An unknown resource name leaves the node without files.
                        if (resourceFileMap.containsKey(resourcePath)) {
                            List<WorkflowFileResource> fileResources = new ArrayList<>();
                            DataArtsResource dataArtsResource = resourceFileMap.get(resourcePath);
                            String mainFileFullPath = dataArtsResource.getMainFile();
                            WorkflowFileResource resource = new WorkflowFileResource();
                            // The main file path is split at its last slash, so /res/app.jar gives
                            // folder /res and name app.jar; depend files are split the same way
                            // and appended after the main file.
                            resource.setName(mainFileFullPath.substring(mainFileFullPath.lastIndexOf("/") + 1));
                            resource.setFolder(mainFileFullPath.substring(0, mainFileFullPath.lastIndexOf("/")));
                            fileResources.add(resource);
                            if (!CollectionUtils.isEmpty(dataArtsResource.getDependFiles())) {
                                dataArtsResource.getDependFiles().forEach(dependFile -> {
                                    WorkflowFileResource resourceDepend = new WorkflowFileResource();
                                    resourceDepend.setName(dependFile.substring(dependFile.lastIndexOf("/") + 1));
                                    resourceDepend.setFolder(dependFile.substring(0, dependFile.lastIndexOf("/")));
                                    fileResources.add(resourceDepend);
                                });
                            }
                            workflowNode.setFiles(fileResources);
                        }
                    });
        }
        if (workflowNode.getCustomProperties() == null) {
            workflowNode.setCustomProperties(new HashMap<>());
        }
        // 重试次数至少为3
        if (null == dataArtsNode.getRetryTimes() || dataArtsNode.getRetryTimes() < 3) {
            dataArtsNode.setRetryTimes(3);
        }
        workflowNode.setRerunTimes(dataArtsNode.getRetryTimes());
        // The retry interval is multiplied by 1000, so 120 becomes 120000.
        workflowNode.setRerunInterval(dataArtsNode.getRetryInterval() * 1000);
        // 节点属性复制到自定义属性
        if (dataArtsNode.getProperties() != null && !dataArtsNode.getProperties().isEmpty()) {
            dataArtsNode.getProperties().forEach(p -> {
                workflowNode.getCustomProperties().put(p.getName(), p.getValue());
            });
        }

        return workflowNode;
    }

    /**
     * 获取节点的DbType
     *
     * @param dataArtsNodeType
     */
    private String getDbTypeByDataArtsNodeType(String dataArtsNodeType) {

        if (dataArtsNodeType.equals(DataArtsNodeTypeEnum.TYPE_HIVE_SQL.getDataArtsNodeType())) {
            return DbType.HIVE.getDescp();
        } else if (dataArtsNodeType.equals(DataArtsNodeTypeEnum.TYPE_RDSSQL.getDataArtsNodeType())) {
            return DbType.MYSQL.getDescp();
        } else if (dataArtsNodeType.equals(DataArtsNodeTypeEnum.TYPE_DWSSQL.getDataArtsNodeType())) {
            return DbType.GAUSSDB.getDescp();
        } else if (dataArtsNodeType.equals(DataArtsNodeTypeEnum.TYPE_DLISQL.getDataArtsNodeType())) {
            return DbType.DLI.getDescp();
        } else if (dataArtsNodeType.equals(DataArtsNodeTypeEnum.TYPE_SPRKSQL.getDataArtsNodeType())) {
            return DbType.SPARK.getDescp();
        }

        return null;
    }

    /**
     * Node params are put first, then scriptArgs entries, so a scriptArgs key overrides a param
     * with the same name.
     */
    private Map<String, Object> convertNodeParam(DataArtsNode dataArtsNode) {
        Map<String, Object> res = new HashMap<>();
        List<DataArtsJobParamDTO> params = dataArtsNode.getParams();
        Optional.ofNullable(params).orElse(new ArrayList<>()).forEach(param -> {
            res.put(param.getName(), param.getValue());
        });

        List<DataArtsJobNodePropertiesDTO> properties = dataArtsNode.getProperties();
        // Only the first scriptArgs property counts; a missing one becomes an empty string and
        // adds nothing.
        String scriptArgs = Optional.ofNullable(properties)
                .orElse(new ArrayList<>())
                .stream()
                .filter(p -> p.getName().equals("scriptArgs"))
                .map(DataArtsJobNodePropertiesDTO::getValue)
                .findFirst()
                .orElse("");
        if (!StringUtils.isEmpty(scriptArgs)) {
            // 每行一个参数，例如：
            // key1=value1
            // key2=value2
            String[] scriptArgsArr = scriptArgs.split("\n");
            for (String singleArg : scriptArgsArr) {
                String[] split = singleArg.split("=");
                // Only lines with exactly one non-empty value after "=" are kept: a=b=c splits
                // into three parts and a= into one, since String.split drops the trailing empty
                // part, so both lines are skipped.
                if (split.length == 2) {
                    String key = split[0];
                    String value = split[1];
                    res.put(key, value);
                }
            }
        }

        return res;
    }
}
