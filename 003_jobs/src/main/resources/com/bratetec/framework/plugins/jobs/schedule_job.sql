CREATE TABLE schedule_job (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(200),
  description VARCHAR(250),
  cron_expression VARCHAR(120),
  start_time TIMESTAMP,
  end_time TIMESTAMP,
  target_bean VARCHAR(200),
  target_method VARCHAR(200),
  calendar_name VARCHAR(200),
  priority INT,
  concurrent BOOLEAN
);
