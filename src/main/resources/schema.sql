-- The table LogHttpSessionBindingEvent writes to; run by the DataSource's URL (META-INF/context.xml)
CREATE TABLE IF NOT EXISTS LOGGING (namevalue VARCHAR(32), sessid VARCHAR(128));
