-- Every table that the question services read or write, the users of the rankings included.
-- Loading it drops and creates them anew, empty.
DROP TABLE IF EXISTS question, question_issue, zgfw_question_wor, question_reply, question_user_score,
	question_random_issue, question_answer_user_score, `user`;

CREATE TABLE question (
	qid VARCHAR(32) PRIMARY KEY,
	qtitle VARCHAR(255),
	qrkdcs INT,                  -- answers a user may give a day; NULL for no limit
	ctMode INT,                  -- 1 daily random, 2 repeated random, 3 fixed
	calcScoreMode INT,           -- 1 highest score, 2 last attempt
	startTime BIGINT,            -- epoch milliseconds
	endTime BIGINT,              -- epoch milliseconds
	enableTimer TINYINT(1)
);

CREATE TABLE question_issue (
	iid VARCHAR(32) PRIMARY KEY,
	iqid VARCHAR(32),
	ipxbh INT,
	iname VARCHAR(255),
	fraction INT,
	KEY (iqid)
);

CREATE TABLE zgfw_question_wor (
	wid VARCHAR(32) PRIMARY KEY,
	wiid VARCHAR(32),
	wpxbh INT,
	wtxt VARCHAR(255),
	wimg VARCHAR(255),
	correct TINYINT(1),
	KEY (wiid)
);

CREATE TABLE question_reply (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	qid VARCHAR(32),
	issueId VARCHAR(32),
	rwid VARCHAR(32),
	userId VARCHAR(32),
	ropenid VARCHAR(64),
	ridentity VARCHAR(32),
	rtime DATETIME,
	save TINYINT(1),
	KEY (qid, userId),
	KEY (rwid)
);

CREATE TABLE question_user_score (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	questionId VARCHAR(32),
	userId VARCHAR(32),
	answerDate DATE,
	displayDate DATE,
	answerNum INT,
	score INT,
	takeTime INT,                -- seconds
	createdAt BIGINT NOT NULL DEFAULT (UNIX_TIMESTAMP(NOW(3)) * 1000),
	KEY (questionId, userId)
);

CREATE TABLE question_random_issue (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	questionId VARCHAR(32),
	userId VARCHAR(32),
	displayDate DATE,
	num INT,
	issueIds TEXT,               -- JSON list of issue ids
	isFinish TINYINT(1),
	KEY (questionId, userId)
);

CREATE TABLE question_answer_user_score (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	questionId VARCHAR(32),
	subjectId VARCHAR(32),
	userId VARCHAR(32),
	subjectScore INT
);

CREATE TABLE `user` (
	id VARCHAR(32) PRIMARY KEY,
	loginname VARCHAR(64),
	username VARCHAR(64),
	sex VARCHAR(8),
	mobile VARCHAR(32),
	unionid VARCHAR(32),
	unionname VARCHAR(128),
	unitid VARCHAR(32),
	unitname VARCHAR(128)
);
