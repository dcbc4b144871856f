-- The sample database that NetQuery browses, queries and charts.
CREATE DATABASE IF NOT EXISTS test;
CREATE USER IF NOT EXISTS 'user'@'localhost' IDENTIFIED BY 'pass';
CREATE USER IF NOT EXISTS 'user'@'127.0.0.1' IDENTIFIED BY 'pass';
GRANT SELECT ON test.* TO 'user'@'localhost';
GRANT SELECT ON test.* TO 'user'@'127.0.0.1';

USE test;

DROP TABLE IF EXISTS reading;
CREATE TABLE reading (
  id INT PRIMARY KEY,
  sensor VARCHAR(20),
  temperature DOUBLE,
  humidity INT
);
INSERT INTO reading VALUES
  (1, 'north', 12.5, 80),
  (2, 'north', 14.0, 75),
  (3, 'south', 18.5, NULL),
  (4, 'south', 21.0, 60),
  (5, 'east', 16.0, 70);

DROP TABLE IF EXISTS sensor;
CREATE TABLE sensor (
  name VARCHAR(20) PRIMARY KEY,
  height INT
);
INSERT INTO sensor VALUES
  ('north', 120),
  ('south', 40),
  ('east', 75);
