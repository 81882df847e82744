/*
 * Runs the DataArts Studio reader plug-in end to end the way a host would. Each test calls
 * reader(), which registers plug-ins through ServiceLoader, looks up the class stored under the
 * keyword dataartsstudio-reader, creates it by reflection and initialises it on a path. reader()
 * also replaces the shared taskContext field, so a test must call it before reading that field.
 * The inputs are the sample export folder, zipped copies of that folder made in the JUnit
 * temporary folder, and exports written by hand into that folder. Each test checks the
 * WorkflowProjectPackage that read() builds from its input.
 */
package com.aliyun.migration.workflow.migration.dataarts.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage.ReType;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataArtsStudioReaderTest {
    /**
     * A relative path, so it resolves against the JVM's working directory.
     */
    private static final Path EXPORT = Paths.get("src/test/resources/dataarts-export");

    /**
     * JUnit gives each test a new empty folder, and noProjectFileGivesTheDefaultWorkspace depends
     * on that emptiness.
     */
    @TempDir
    Path tmp;

    /**
     * Holds the context from the latest reader() call; preCheckNeedsASourceFilePath reads the
     * datasource back from it.
     */
    private TaskContext taskContext;

    /**
     * Does the host's part: finds the reader by its keyword and initialises it on the path.
     */
    private Reader reader(String path) throws Exception {
        // PLUGINS is a static map shared by every test, and the lookup below reads whatever the
        // registrars recorded there.
        ServiceLoader.load(BwmPluginRegisterSupervisor.class).forEach(BwmPluginRegisterSupervisor::register);
        String className = BwmPluginRegisterSupervisor.PLUGINS.get("dataartsstudio-reader");
        // If no registrar recorded the keyword, className is null and Class.forName throws. The
        // plug-in also needs a no-argument constructor.
        Reader reader = (Reader) Class.forName(className).getDeclaredConstructor().newInstance();
        Datasource datasource = new Datasource();
        // The same path goes into both the datasource property and the context's source file
        // package, so these tests pass whichever of the two the reader uses.
        datasource.setProperties(Map.of("source-file-path", path));
        taskContext = new TaskContext();
        taskContext.setReaderDatasource(datasource);
        taskContext.setSourceFilePackage(path);
        // The tests use what init returns as the reader, and registersTheReaderUnderItsKeyword
        // checks its type.
        return reader.init(taskContext);
    }

    /**
     * orElseThrow raises NoSuchElementException when no workflow has the name, so a missing
     * workflow fails the test instead of yielding null.
     */
    private static Workflow workflow(WorkflowProjectPackage pkg, String name) {
        return pkg.getWorkflowList().stream().filter(w -> w.getWorkflowName().equals(name)).findFirst().orElseThrow();
    }

    private static WorkflowNode node(Workflow workflow, String name) {
        return workflow.getWorkflowNodes().stream().filter(n -> n.getNodeName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void registersTheReaderUnderItsKeyword() throws Exception {
        assertTrue(reader(EXPORT.toString()) instanceof DataArtsStudioReader);
    }

    @Test
    void preCheckNeedsASourceFilePath() throws Exception {
        Reader reader = reader(EXPORT.toString());
        // The sample folder's path must pass the check.
        assertTrue(reader.preCheck(taskContext.getReaderDatasource()).isSuccess());

        Datasource blank = new Datasource();
        // A path of a single space counts as blank and must be rejected.
        blank.setProperties(Map.of("source-file-path", " "));
        Response response = reader.preCheck(blank);
        assertFalse(response.isSuccess());
        assertEquals("FILE_NOT_FOUND", response.getErrCode());
    }

    @Test
    void readsAnExportFolder() throws Exception {
        WorkflowProjectPackage pkg = reader(EXPORT.toString()).read();
        // read() must both return the package and store that same instance in the context.
        assertSame(pkg, taskContext.getWorkflowProjectPackage());
        assertEquals("ws-01", pkg.getWorkflowProject().getProjectId());
        assertEquals("sales", pkg.getWorkflowProject().getName());
        // The sample export holds two jobs, and each job becomes one workflow.
        assertEquals(2, pkg.getWorkflowList().size());

        Workflow load = workflow(pkg, "load_orders");
        assertEquals("job-1", load.getWorkflowId());
        // The job's directory becomes the category value.
        assertEquals("/sales", load.getCategoryValue());
        // The job's parameter list becomes a map from name to value.
        assertEquals(Map.of("bizdate", "${yyyyMMdd}"), load.getParamMap());
        WorkflowTrigger trigger = load.getTriggers().get(0);
        // The cron expression passes through unchanged, while the start and end strings are parsed
        // into LocalDateTime values.
        assertEquals("0 0 2 * * ?", trigger.getCron());
        assertEquals(LocalDateTime.parse("2024-01-01T00:00:00"), trigger.getStartTime());
        assertEquals(LocalDateTime.parse("2025-12-31T23:59:59"), trigger.getEndTime());
        // List equality checks order as well as content: the workflow relation comes first, then
        // the node relations. Node ids join the job id and node name with an underscore, so
        // extract in job-1 becomes job-1_extract.
        assertEquals(List.of(new RelationPackage("external_job", "job-1", ReType.WORKFLOW),
                new RelationPackage("job-1_extract", "job-1_transform", ReType.NODE)), load.getNodeRelations());

        WorkflowNode extract = node(load, "extract");
        // A CDM node's script is its CDM job written as JSON under the export's own keys, taken
        // from the @JsonProperty names of DataArtsCdmJob.
        assertTrue(extract.getScript().contains("\"job_type\":\"NORMAL_JOB\""));
        assertTrue(extract.getScript().contains("\"from-config-values\":{\"configs\":[{\"name\":\"fromJobConfig\""));
        assertEquals(60, extract.getTimeout());
        // rerunInterval is in milliseconds while a job file gives retryInterval in seconds, so
        // 10000 here means 10 seconds.
        assertEquals(10000, extract.getRerunInterval());
        WorkflowNode transform = node(load, "transform");
        assertEquals("insert overwrite table dw_orders select * from ods_orders", transform.getScript());
        // dbType holds the lower-case DbType description, here hive.
        assertEquals("hive", transform.getDbType());
        // The node id is built as job-1 plus an underscore plus transform.
        assertEquals("job-1_transform", transform.getNodeId());
        // Job node entries have no owner field, so this value is filled in from the job.
        assertEquals("alice", transform.getOwner());
        assertEquals(3, transform.getTimeout());
        assertEquals(5, transform.getRerunTimes());
        // The node's parameters hold the job's bizdate as well as the node's own region.
        assertEquals(Map.of("bizdate", "${yyyyMMdd}", "region", "east"), transform.getParamMap());

        Workflow report = workflow(pkg, "report");
        // One workflow relation, then a chain of node relations running summary to export and
        // export to notify.
        assertEquals(List.of(new RelationPackage("job-1", "job-2", ReType.WORKFLOW),
                new RelationPackage("job-2_summary", "job-2_export", ReType.NODE),
                new RelationPackage("job-2_export", "job-2_notify", ReType.NODE)), report.getNodeRelations());
        assertEquals("select count(*) from dw_orders", node(report, "summary").getScript());
        assertEquals("gaussdb", node(report, "summary").getDbType());
        assertEquals("insert into report select 1", node(report, "export").getScript());
        WorkflowNode notify = node(report, "notify");
        assertEquals("echo done", notify.getScript());
        // A Shell node has no database, so dbType stays null.
        assertNull(notify.getDbType());
        // Files keep their order, and each file carries a folder and a name.
        assertEquals(List.of(file("report.jar", "/obs/jars"), file("common.jar", "/obs/lib")), notify.getFiles());
    }

    private static WorkflowFileResource file(String name, String folder) {
        WorkflowFileResource file = new WorkflowFileResource();
        file.setName(name);
        file.setFolder(folder);
        return file;
    }

    /**
     * Zips the sample export under the given top folder, or at the archive's top level when empty.
     */
    private Path zip(String name, String topFolder) throws IOException {
        Path zip = tmp.resolve(name);
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out);
             Stream<Path> files = Files.walk(EXPORT)) {
            // The cast lets for-each walk the stream. Only regular files are added, so the archive
            // has no directory entries and the reader must create parent folders itself.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are taken relative to the export and use '/' even on Windows, where
                // relativize yields backslashes. An empty topFolder places the files at the
                // archive root.
                zipOut.putNextEntry(new ZipEntry(topFolder + EXPORT.relativize(file).toString().replace('\\', '/')));
                // Writes the file's bytes into the current entry; the next putNextEntry closes it.
                Files.copy(file, zipOut);
            }
        }
        return zip;
    }

    @Test
    void readsAZippedExport() throws Exception {
        // Covers both layouts, one top folder with everything under it and a flat archive, and
        // both must give the same content.
        for (Path zip : List.of(zip("dataarts.zip", "export/"), zip("flat.zip", ""))) {
            WorkflowProjectPackage pkg = reader(zip.toString()).read();
            assertEquals("ws-01", pkg.getWorkflowProject().getProjectId());
            assertEquals(2, pkg.getWorkflowList().size());
            assertEquals("insert overwrite table dw_orders select * from ods_orders",
                    node(workflow(pkg, "load_orders"), "transform").getScript());
        }
    }

    @Test
    void retriesAndTriggerTimesFallBack() throws Exception {
        WorkflowProjectPackage pkg = reader(EXPORT.toString()).read();
        // extract sets no usable retry count, so the reader falls back to 3.
        assertEquals(3, node(workflow(pkg, "load_orders"), "extract").getRerunTimes());
        WorkflowTrigger trigger = workflow(pkg, "report").getTriggers().get(0);
        // An unparsable start falls back to now, a missing end to the far future.
        assertTrue(trigger.getStartTime().isAfter(LocalDateTime.now().minusMinutes(5)));
        assertEquals(LocalDateTime.parse("9999-12-31T23:59:59"), trigger.getEndTime());
    }

    @Test
    void noProjectFileGivesTheDefaultWorkspace() throws Exception {
        // The temporary folder is empty, so there is no project file and no jobs.
        WorkflowProjectPackage pkg = reader(tmp.toString()).read();
        assertEquals("dataarts_default", pkg.getWorkflowProject().getProjectId());
        assertEquals("dataarts_name", pkg.getWorkflowProject().getName());
        assertTrue(pkg.getWorkflowList().isEmpty());
    }

    @Test
    void cdmNodeWithoutClusterNameFailsTheRead() throws Exception {
        // Puts the job file under jobs/jobs, where the reader looks for .job files.
        Path jobs = Files.createDirectories(tmp.resolve("jobs/jobs"));
        // The CDM node has a jobName property but no cluster name, and the schedule and basic
        // config are empty objects.
        Files.writeString(jobs.resolve("copy.job"), "{\"id\":\"j\",\"schedule\":{},\"basicConfig\":{},"
                + "\"nodes\":[{\"name\":\"c\",\"type\":\"CDMJob\",\"properties\":[{\"name\":\"jobName\",\"value\":\"x\"}]}]}");
        Reader reader = reader(tmp.toString());
        // The reader's exception must reach the caller with exactly this message; assertThrows
        // also accepts any subclass of RuntimeException.
        RuntimeException e = assertThrows(RuntimeException.class, reader::read);
        assertEquals("cluster name is empty", e.getMessage());
    }
}
