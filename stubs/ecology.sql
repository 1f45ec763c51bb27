-- Stand-in for the host platform's tables (HR data, rights, labels, files, mobile-mode apps) with seed rows.
create table if not exists hrmresourcemanager (id int primary key, loginid varchar(60), lastname varchar(60), systemlanguage int);
create table if not exists hrmresource (id int primary key, loginid varchar(60), firstname varchar(60), lastname varchar(60), departmentid int, subcompanyid1 int, seclevel int, systemlanguage int);
create table if not exists hrmdepartment (id int primary key, departmentname varchar(200), departmentmark varchar(200), subcompanyid1 int);
create table if not exists hrmsubcompany (id int primary key, subcompanyname varchar(200));
create table if not exists hrmroles (id int primary key, rolesmark varchar(200), rolesname varchar(200));
create table if not exists hrmrolemembers (id int auto_increment primary key, roleid int, resourceid int, rolelevel int);
create table if not exists systemrightdetail (id int primary key, rightdetail varchar(200), rightid int);
create table if not exists systemrightroles (id int auto_increment primary key, rightid int, roleid int);
create table if not exists htmllabelinfo (indexid int, labelname varchar(400), languageid int);
create table if not exists imagefile (imagefileid int auto_increment primary key, imagefilename varchar(400), filerealpath varchar(1000));
merge into hrmresourcemanager key(id) values (1, 'sysadmin', 'sysadmin', 7);
merge into systemrightdetail key(id) values (2398, 'CodingOnline:Front-end', 2398);
merge into systemrightdetail key(id) values (2399, 'CodingOnline:Markdown', 2399);
merge into systemrightdetail key(id) values (2400, 'CodingOnline:Admin', 2400);
create table if not exists license (companyname varchar(200), cid varchar(60), licensecode varchar(60), cversion varchar(30));
create table if not exists mobileappbaseinfo (id int auto_increment primary key, appname varchar(200), descriptions varchar(1000), subcompanyid int);
