<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.apps.visualModeler.bean.BizCompileAllJobBean,com.selnolia.bean.simple.CompileAllJobRecordBean,com.selnolia.reference.apps.visualModeler.CompileAllController" %><%!
  static String esc(Object text) {
    return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  /** The statuses of CompileAllController (STATUS_...), of a job or of one of its models. */
  static final String[] STATUS = {"starting", "started", "running", "completed", "translated", "failed", "cycle detected", "cycle"};
%><%
  // The page of the message type CompileAllStatus (CompileAllController, op=status): the
  // compile-all job jobId, its status, models and comments; reloads until the job has ended.
  BizCompileAllJobBean job = new BizCompileAllJobBean(Long.valueOf(request.getParameter("jobId")));
  int status = job.getJobStatusCode().intValue();
  List records = job.getModelRecords();
  int translated = 0;
  for (Iterator i = records.iterator(); i.hasNext();) {
    if (((CompileAllJobRecordBean) i.next()).getStatusCode().intValue() == CompileAllController.STATUS_SUCCESS) {
      translated++;
    }
  }
%><html>
<head><title>Compile all: job <%= job.getJobId() %></title>
<% if (status < CompileAllController.STATUS_COMPLETED) { %><meta http-equiv="refresh" content="2">
<% } %></head>
<body>
<h1>Compile all: job <%= job.getJobId() %></h1>
<p>Status: <span class="jobStatus"><%= STATUS[status] %></span>. Models translated: <%= translated %>.</p>
<% if (job.getComments() != null) { %><pre><%= esc(job.getComments()) %></pre>
<% } %><table border="1">
  <tr><th>Model</th><th>Status</th><th>Message</th></tr>
<% for (Iterator i = records.iterator(); i.hasNext();) {
     CompileAllJobRecordBean record = (CompileAllJobRecordBean) i.next(); %>  <tr class="record"><td><%= esc(record.getModelPath()) %></td><td><%= STATUS[record.getStatusCode().intValue()] %></td><td><%= esc(record.getMessage()) %></td></tr>
<% } %></table>
<p><a href="?cmd=VMCompileAll">Compile all again</a></p>
</body>
</html>
