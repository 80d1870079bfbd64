create table item (id varchar(32) primary key, name varchar(50), priority int);
