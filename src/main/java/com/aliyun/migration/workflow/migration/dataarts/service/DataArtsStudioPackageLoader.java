/*
 * Reads an exported DataArts Studio directory or archive into one DataArtsPackage. load finds the
 * data directory, decompressing an archive first, and reads project.json or falls back to a
 * default workspace. It indexes resource and script files into the two instance maps before
 * parsing each job file, because node building reads scriptFileMap. Nodes gain job-level fields,
 * script or statement content, and child and head flags taken from their preNodeName links. CDM
 * jobs are grouped by cluster folder under cdms. Both maps are instance fields rebuilt on every
 * load, so two loads running at once on one instance share them.
 */
package com.aliyun.migration.workflow.migration.dataarts.service;

import com.alibaba.cola.dto.Response;
import com.alibaba.fastjson2.JSONObject;
import com.aliyun.migration.spec.domain.DataArtsJob;
import com.aliyun.migration.spec.domain.DataArtsJobDTO;
import com.aliyun.migration.spec.domain.DataArtsJobNodeDTO;
import com.aliyun.migration.spec.domain.DataArtsNode;
import com.aliyun.migration.spec.domain.DataArtsNodeTypeEnum;
import com.aliyun.migration.spec.domain.DataArtsPackage;
import com.aliyun.migration.spec.domain.DataArtsProject;
import com.aliyun.migration.spec.domain.DataArtsResource;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdm;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJob;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.common.utils.ZipFileUtil;
import com.aliyun.migration.workflow.migration.dataarts.util.DataArtsNodeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 读取dataartsstudio导出文件
 * <p>
 * project.json
 * 导出工作目录：
 * ---jobs
 * --- scripts
 *      --- .script
 * --- resources
 *      --- .resource
 * --- jobs
 *      --- .job
 * ---cdms
 */
public class DataArtsStudioPackageLoader {
    private static final Logger log = LoggerFactory.getLogger(DataArtsStudioPackageLoader.class);

    /**
     * Keyed by script file name without its extension. Like resourceFileMap, it is replaced on
     * every load, so scripts from an earlier load on the same instance are dropped.
     */
    private Map<String, File> scriptFileMap = new HashMap<>();
    /**
     * Keyed by each resource's name field from its JSON, not by its file name, so a later file
     * with the same name replaces an earlier one. load hands this map object to the package, and
     * the next load assigns a fresh map, so a package already returned keeps its own entries.
     */
    private Map<String, DataArtsResource> resourceFileMap = new HashMap<>();

    /**
     * Returns success without looking at the path. The existence check happens in load, which
     * returns null when the data directory is absent.
     */
    public Response precheck(String sourceFilePath) {
        return Response.buildSuccess();
    }

    /**
     * 获取压缩包目录
     */
    private File getDataFile(File rootDir) {
        // Stays null when decompression throws an IOException, and load then reports that as a
        // missing data directory.
        File dataDir = null;
        try {
            // A regular file is treated as an archive. Anything else, including a path that does
            // not exist, is used as the directory itself and is checked later by load.
            if (rootDir.isFile()) {
                dataDir = ZipFileUtil.decompress(rootDir);
                log.info("获取到压缩文件，解压至{}", dataDir.getAbsolutePath());
                // If the extraction result is not a directory, it is returned unchanged.
                if (dataDir.isDirectory()) {
                    File[] files = dataDir.listFiles();
                    // If the extraction holds exactly one entry, that entry becomes the data
                    // directory. Otherwise a child named after the extraction directory is used
                    // when it exists, and else the extraction directory itself. Example: /tmp/x
                    // holding only "export" gives /tmp/x/export, "x" and "__MACOSX" give /tmp/x/x,
                    // and "project.json" and "jobs" give /tmp/x.
                    if (null != files && files.length == 1) {
                        dataDir = files[0];
                    } else {
                        File namedDir = new File(dataDir, dataDir.getName());
                        dataDir = namedDir.isDirectory() ? namedDir : dataDir;
                    }
                }
            } else {
                dataDir = rootDir;
            }
            log.info("load file dataDir:{}", dataDir.getAbsolutePath());
        } catch (IOException e) {
            log.error("load file error ", e);
        }
        return dataDir;
    }

    public DataArtsPackage load(String filePath, BwmConfiguration conf) throws Exception {
        log.info("load filePath:{}", filePath);
        File rootDir = new File(filePath);
        File dataDir = getDataFile(rootDir);
        DataArtsPackage dataArtsPackage = new DataArtsPackage();
        // Returns null, not an empty package, when the directory is missing, for example when
        // filePath names nothing on disk or decompression failed.
        if (Objects.isNull(dataDir) || !dataDir.exists()) {
            log.warn("datadir 【{}】 is not exists ", dataDir);
            return null;
        }
        //工程信息
        DataArtsProject dataArtsProject = exploreProject(dataDir);
        dataArtsPackage.setDataArtsProject(dataArtsProject);
        // 作业加载
        String jobFileDirectory = dataDir.getAbsolutePath();
        // A missing or empty jobs/jobs directory gives null, which becomes an empty list so the
        // loop below does nothing.
        List<File> jobFileList = explorationJobList(jobFileDirectory);
        if (jobFileList == null) {
            jobFileList = Collections.emptyList();
        }
        // Resources and scripts must be indexed before the job loop, because initDataArtsNodeList
        // resolves script nodes through scriptFileMap. The returned resource list is ignored
        // because the map field holds the result.
        explorationResourceList(jobFileDirectory);
        explorationScriptsList(jobFileDirectory);
        List<DataArtsJob> dataArtsJobList = new ArrayList<>(jobFileList.size());
        for (File jobFile : jobFileList) {
            log.info("begin to deal jobFile name:{}", jobFile.getPath());
            // Job files are read as UTF-8 and mapped onto DataArtsJobDTO. Unlike resource and CDM
            // files, a read error here is not caught and ends the whole load.
            String jobContent = FileUtils.readFileToString(jobFile, Charset.forName("UTF-8"));
            DataArtsJobDTO dataArtsJobDTO = JSONObject.parseObject(jobContent, DataArtsJobDTO.class);
            DataArtsJob dataArtsJob = new DataArtsJob();
            dataArtsJob.setId(dataArtsJobDTO.getId());
            // Nodes receive the workspace id from project.json, or the default one, plus the path
            // of their job file.
            dataArtsJob.setDataArtsNodeList(initDataArtsNodeList(dataArtsJobDTO, dataArtsProject.getDataArtsWorkSpaceId(), jobFileDirectory,jobFile.getPath()));
            // Only the ".job" suffix is removed. For example, "daily.jobs.job" becomes
            // "daily.jobs".
            dataArtsJob.setName(StringUtils.removeEnd(jobFile.getName(), ".job"));
            dataArtsJob.setDirectory(dataArtsJobDTO.getDirectory());
            // Params are copied into a map only when present. With duplicate names the later value
            // wins, so params [a=1, a=2] give {a=2}.
            if (dataArtsJobDTO.getParams() != null && !dataArtsJobDTO.getParams().isEmpty()) {
                dataArtsJob.setParams(new HashMap<>());
                dataArtsJobDTO.getParams().forEach(param -> {
                    dataArtsJob.getParams().put(param.getName(), param.getValue());
                });
            }
            // Every job file must carry a schedule, since its type is read here without a null
            // check.
            dataArtsJob.setScheduleType(dataArtsJobDTO.getSchedule().getType());
            dataArtsJob.setSchedule(dataArtsJobDTO.getSchedule());
            dataArtsJobList.add(dataArtsJob);
        }

        //CDMJob加载
        Map<String, List<DataArtsCdmJob>> clusterCdmJobMap = explorationCdmJob(dataDir.getPath());
        dataArtsPackage.setDataArtsCdms(clusterCdmJobMap);
        dataArtsPackage.setDataArtsJobList(dataArtsJobList);
        dataArtsPackage.setResourceFileMap(resourceFileMap);
        return dataArtsPackage;
    }

    private DataArtsProject getDefaultDataArtsProject() {
        return DataArtsProject.builder().dataArtsWorkSpaceId("dataarts_default").dataArtsWorkspaceName("dataarts_name").build();
    }

    private DataArtsProject exploreProject(File dataDir) {
        DataArtsProject project = new DataArtsProject();
        // project.json sits at the root of the data directory, while jobs, resources and scripts
        // sit under its jobs folder.
        File projectFile = new File(dataDir, "project.json");
        if (!projectFile.exists()) {
            project.setDataArtsWorkSpaceId("dataarts_default");
            project.setDataArtsWorkspaceName("dataarts_name");
            return project;
        }
        // A missing file falls back to defaults, but an unreadable one aborts the load with a
        // RuntimeException.
        try {
            String projectContent = FileUtils.readFileToString(projectFile, Charset.forName("UTF-8"));
            return BwmJsonUtil.parseObject(projectContent, DataArtsProject.class);
        } catch (IOException e) {
            log.error("parse project error ", e);
            throw new RuntimeException(e);
        }
    }

    /*
     * 作业信息加载
     */
    private List<File> explorationJobList(String jobFileDirectory) {

        // Job files are searched recursively, so <dir>/jobs/jobs/a/b/x.job is found. Only the job
        // extension is matched.
        String jobDirectory = jobFileDirectory + File.separator + "jobs" + File.separator + "jobs";
        if (!new File(jobDirectory).exists()) {
            log.info("jobDirectory={} is not exist....", jobDirectory);
            return null;
        }
        List<File> jobFileList = (List<File>) FileUtils.listFiles(FileUtils.getFile(jobDirectory), new String[]{"job"}, true);
        log.info("jobFileList size:{}", jobFileList.size());
        if (CollectionUtils.isEmpty(jobFileList)) {
            log.info("jobDirectory={} not have job....", jobDirectory);
            return null;
        }
        return jobFileList;
    }

    /*
     * 资源加载
     */
    private List<File> explorationResourceList(String jobFileDirectory) {
        // The map is reset before the existence check, so a load without a resources folder ends
        // with an empty map and not with the previous load's entries.
        resourceFileMap = new HashMap<>();
        String resourceDirectory = jobFileDirectory + File.separator + "jobs" + File.separator + "resources";
        if (!new File(resourceDirectory).exists()) {
            log.info("resourceDirectory={} is not exist....", resourceDirectory);
            return null;
        }
        List<File> resourceFileList = (List<File>) FileUtils.listFiles(FileUtils.getFile(resourceDirectory), new String[]{"resource"}, true);
        log.info("resourceFileList size:{}", resourceFileList.size());
        if (CollectionUtils.isEmpty(resourceFileList)) {
            log.info("resourceDirectory={} not have resource....", resourceDirectory);
            return null;
        }
        for (File resourceFile : resourceFileList) {
            String resourceContent = null;
            // A file that cannot be read is logged and then skipped by the empty-content check
            // below, so one unreadable resource does not stop the load.
            try {
                resourceContent = FileUtils.readFileToString(resourceFile, Charset.forName("UTF-8"));
            } catch (IOException e) {
                log.error("readFileToString error ", e);
            }
            if (StringUtils.isEmpty(resourceContent)) {
                log.info("resourceFilePath:{} content is empty", resourceFile.getPath());
                continue;
            }
            DataArtsResource dataArtsResource = JSONObject.parseObject(resourceContent, DataArtsResource.class);
            resourceFileMap.put(dataArtsResource.getName(), dataArtsResource);
        }
        return resourceFileList;
    }

    public Map<String, List<DataArtsCdmJob>> explorationCdmJob(String filePath) {
        // Each child of cdms is taken as one cluster folder, and its name becomes the map key.
        File cdmJobClusterDirectory = new File(filePath + File.separator + "cdms");
        File[] cdmJobParentDirectories = cdmJobClusterDirectory.listFiles();
        // listFiles gives null when cdms is missing or is not a directory, so both cases, like an
        // empty folder, give an empty map.
        if (null == cdmJobParentDirectories || cdmJobParentDirectories.length == 0) {
            log.warn("not found cmds");
            return new HashMap<>();
        }
        Map<String, List<DataArtsCdmJob>> clusterCdmJobMap = new HashMap<>();
        //遍历cdms下 按照集群的文件夹
        for (File cdmJobParentDirectory : cdmJobParentDirectories) {
            List<DataArtsCdmJob> cdmJobList = new ArrayList<>();
            String clusterName = cdmJobParentDirectory.getName();
            List<File> cdmJobJsonList = (List<File>) FileUtils.listFiles(cdmJobParentDirectory, new String[]{"json"}, true);
            // 单个集群下文件遍历解析
            for (File cdmJobFile : cdmJobJsonList) {
                String cdmJobContent = null;
                try {
                    cdmJobContent = FileUtils.readFileToString(cdmJobFile, Charset.forName("UTF-8"));
                } catch (IOException e) {
                    log.error("readFileToString error ", e);
                }
                if (StringUtils.isEmpty(cdmJobContent)) {
                    log.info("cmdJobFilePath:{} content is empty", cdmJobFile.getPath());
                    continue;
                }
                DataArtsCdm dataArtsCdm = JSONObject.parseObject(cdmJobContent, DataArtsCdm.class);
                // Files that parse to null or carry no jobs are skipped. Jobs from all JSON files
                // of one cluster are merged, so clusterA with a.json holding two jobs and b.json
                // holding one maps to three jobs.
                if (dataArtsCdm == null || CollectionUtils.isEmpty(dataArtsCdm.getJobs())) {
                    log.info("cmdJobFilePath:{} jobs is empty", cdmJobFile.getPath());
                    continue;
                }
                cdmJobList.addAll(dataArtsCdm.getJobs());
            }
            // Clusters that yield no jobs are left out of the map entirely.
            if (cdmJobList.size() > 0) {
                clusterCdmJobMap.put(clusterName, cdmJobList);
            }
        }
        return clusterCdmJobMap;
    }

    /**
     * Node加工处理
     */
    private List<DataArtsNode> initDataArtsNodeList(DataArtsJobDTO dataArtsJobDTO, String dataArtsWorkSpaceId, String jobFileDirectory,String jobPath) {
        List<DataArtsJobNodeDTO> nodes = dataArtsJobDTO.getNodes();
        // A job without nodes gets the shared immutable empty list, so callers must not add to it.
        if (CollectionUtils.isEmpty(nodes)) {
            log.info("dataArts job name:{},nodes size is empty", dataArtsJobDTO.getName());
            return Collections.EMPTY_LIST;
        }
        List<DataArtsNode> dataArtsNodeList = new ArrayList<>(nodes.size());
        for (DataArtsJobNodeDTO dataArtsJobNodeDTO : nodes) {
            // Each node DTO is deep-copied into a DataArtsNode. A copy that comes back null is
            // skipped, so the result can be shorter than nodes.
            DataArtsNode dataArtsNode = BwmJsonUtil.deepCopy(dataArtsJobNodeDTO, DataArtsNode.class);
            if (Objects.isNull(dataArtsNode)) {
                log.warn("deepCopy dataArtsJobNodeDTO {} is null", dataArtsJobNodeDTO.getName());
                continue;
            }
            dataArtsNode.setDataArtsJobName(dataArtsJobDTO.getName());
            dataArtsNode.setSchedule(dataArtsJobDTO.getSchedule());
            // getBasicConfig must be non-null, since owner and instance timeout are read from it
            // without a check.
            dataArtsNode.setOwner(dataArtsJobDTO.getBasicConfig().getOwner());
            dataArtsNode.setDirectory(dataArtsJobDTO.getDirectory());
            dataArtsNode.setDataArtsWorkSpaceId(dataArtsWorkSpaceId);
            dataArtsNode.setInstanceTimeout(dataArtsJobDTO.getBasicConfig().getInstanceTimeout());
            dataArtsNode.setParams(dataArtsJobDTO.getParams());
            dataArtsNode.setJobPath(jobPath);
            String statementOrScript = DataArtsNodeUtils.getProperty(dataArtsNode.getProperties(), "statementOrScript");
            // Only these six node types take script text. Every node must have a non-null type,
            // and nodes of these types must have a non-null statementOrScript property, because
            // equals and equalsIgnoreCase are called on them directly.
            if(dataArtsNode.getType().equals(DataArtsNodeTypeEnum.TYPE_Shell.getDataArtsNodeType())
                            || dataArtsNode.getType().equals(DataArtsNodeTypeEnum.TYPE_HIVE_SQL.getDataArtsNodeType())
                            || dataArtsNode.getType().equals(DataArtsNodeTypeEnum.TYPE_RDSSQL.getDataArtsNodeType())
                            || dataArtsNode.getType().equals(DataArtsNodeTypeEnum.TYPE_DWSSQL.getDataArtsNodeType())
                            || dataArtsNode.getType().equals(DataArtsNodeTypeEnum.TYPE_DLISQL.getDataArtsNodeType())
                            || dataArtsNode.getType().equals(DataArtsNodeTypeEnum.TYPE_SPRKSQL.getDataArtsNodeType()))
            {
                if(statementOrScript.equalsIgnoreCase("SCRIPT"))
                {
                    // SCRIPT mode looks up the scriptName property in scriptFileMap, and an
                    // unknown name leaves the content null.
                    dataArtsNode.setScriptContent(getScript(DataArtsNodeUtils.getProperty(dataArtsNode.getProperties(), "scriptName")));
                }
                else if(statementOrScript.equalsIgnoreCase("STATEMENT"))
                {
                    // STATEMENT mode prefers getSql and uses getStatement only when getSql returns
                    // null. If both are null, the content is left unset. Any other mode value sets
                    // nothing.
                    String statement =DataArtsNodeUtils.getSql(dataArtsNode.getProperties());
                    if(statement==null)
                    {
                        statement =DataArtsNodeUtils.getStatement(dataArtsNode.getProperties());
                    }
                    if(statement!=null) {
                        dataArtsNode.setScriptContent(statement);
                    }
                }

            }

            // Child and head flags come from preNodeName links. With nodes A, B after A and C
            // after A, A has children of types [B, C] and is a head node, while B and C have no
            // children and are not head nodes. Each check scans every node, so the work grows with
            // the square of the node count.
            dataArtsNode.setHaveChildren(hasChildren(dataArtsJobNodeDTO.getName(), nodes));
            if (dataArtsNode.isHaveChildren()) {
                dataArtsNode.setChildrenNodeTypeList(getChildrenNodeTypes(dataArtsJobNodeDTO.getName(), nodes));
            }
            dataArtsNode.setHeadNode(CollectionUtils.isEmpty(dataArtsJobNodeDTO.getPreNodeName()));
            dataArtsNodeList.add(dataArtsNode);
        }
        return dataArtsNodeList;
    }

    /**
     * Returns the content field of the script file's JSON. It returns null when the name is not
     * mapped, the file is empty or the field is missing, and a read error becomes a
     * RuntimeException.
     */
    private String getScript(String scriptName) {
        File file = scriptFileMap.get(scriptName);
        if (file != null) {
            String scriptText = null;
            String returnScript = null;
            try {
                scriptText = FileUtils.readFileToString(file, Charset.forName("UTF-8"));
                if (StringUtils.isNotEmpty(scriptText)) {
                    JSONObject scriptTextJSON = JSONObject.parseObject(scriptText);
                    if (scriptTextJSON.containsKey("content")) {
                        returnScript = scriptTextJSON.getString("content");
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            return returnScript;
        } else {
            return null;
        }
    }

    /**
     * Returns true as soon as any node names currentNodeName among its predecessors. Nodes without
     * predecessors are skipped.
     */
    private boolean hasChildren(String currentNodeName, List<DataArtsJobNodeDTO> nodes) {
        for (DataArtsJobNodeDTO item : nodes) {
            if (CollectionUtils.isEmpty(item.getPreNodeName())) {
                continue;
            }
            for (String nodeName : item.getPreNodeName()) {
                if (nodeName.equals(currentNodeName)) {
                    return true;
                }

            }
        }
        return false;
    }

    private void explorationScriptsList(String dataDevDir) {
        // The map is reset before the existence check, so without a scripts folder every SCRIPT
        // node of this load gets null content.
        scriptFileMap = new HashMap<>();
        String scriptDirectory = dataDevDir + File.separator + "jobs" + File.separator + "scripts";
        if (!new File(scriptDirectory).exists()) {
            return;
        }
        List<File> scriptFileList = (List<File>) FileUtils.listFiles(FileUtils.getFile(scriptDirectory), new String[]{"script"}, true);
        for (File file : scriptFileList) {
            String fileName = file.getName();
            // Only the last extension is dropped, so etl.daily.script is keyed as etl.daily. The
            // extension filter guarantees that a dot is present. If two files with the same base
            // name sit in different subfolders, only the one listed last is kept.
            scriptFileMap.put(fileName.substring(0, fileName.lastIndexOf(".")), file);
        }

    }


    private List<String> getChildrenNodeTypes(String currentNodeName, List<DataArtsJobNodeDTO> nodes) {
        List<String> childrenNodeTypeList = new ArrayList<>();
        for (DataArtsJobNodeDTO item : nodes) {
            if (CollectionUtils.isEmpty(item.getPreNodeName())) {
                continue;
            }
            for (String nodeName : item.getPreNodeName()) {
                if (nodeName.equals(currentNodeName)) {
                    childrenNodeTypeList.add(item.getType());
                    // break adds a child's type once even if that child lists the parent twice.
                    // Children of the same type still each add an entry, so the list may repeat
                    // types.
                    break;
                }
            }
        }
        return childrenNodeTypeList;
    }
}
