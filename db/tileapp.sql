-- Database of the tile shop program (tile.app): tables of the Hibernate mapping
-- (tile.app.entity.*), the Envers audit tables and the rows the program needs to start.
-- Run: mysql -uroot < db/tileapp.sql   (drops and recreates the database tileapp)

DROP DATABASE IF EXISTS tileapp;
CREATE DATABASE tileapp CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE tileapp;

-- tables
create table appointmentdetail (
    id bigint not null auto_increment,
    discount double precision,
    quantity double precision,
    short_desc varchar(255),
    appointmentorder_id bigint,
    productname_id integer,
    primary key (id)
) engine=InnoDB;

create table appointmentorder (
    id bigint not null auto_increment,
    created_by varchar(255),
    created_on datetime(6),
    delivered char(1),
    delivery_date date,
    guided_by varchar(255),
    ledger_dtime datetime(6),
    paid_amount double precision,
    customername_id integer,
    primary key (id)
) engine=InnoDB;

create table companyname (
    id integer not null auto_increment,
    created_by varchar(255),
    created_on datetime(6),
    name varchar(255),
    updated_by varchar(255),
    updated_on datetime(6),
    primary key (id)
) engine=InnoDB;

create table customername (
    id integer not null auto_increment,
    about_cust varchar(255),
    address varchar(255),
    contact_no bigint not null default 0,
    created_by varchar(255),
    created_on datetime(6),
    name varchar(255),
    regular char(1),
    updated_by varchar(255),
    updated_on datetime(6),
    placename_id smallint,
    primary key (id)
) engine=InnoDB;

create table dispatchdetail (
    id bigint not null auto_increment,
    delivered_qty double precision,
    dispatchrorder_id bigint,
    salesdetail_id bigint,
    primary key (id)
) engine=InnoDB;

create table dispatchrorder (
    id bigint not null auto_increment,
    contact_no bigint,
    created_by varchar(255),
    created_on datetime(6),
    drivername varchar(255),
    self_dispatch char(1),
    vehicle_detail varchar(255),
    placename_id smallint,
    salesorder_id bigint,
    primary key (id)
) engine=InnoDB;

create table esalesdetail (
    id bigint not null auto_increment,
    discount double precision,
    gst integer,
    quantity double precision,
    selling_cost double precision,
    serial_no integer,
    short_desc varchar(255),
    esalesorder_id bigint,
    productname_id integer,
    primary key (id)
) engine=InnoDB;

create table esalesdetail_AUD (
    id bigint not null,
    REV integer not null,
    REVTYPE tinyint,
    discount double precision,
    gst integer,
    quantity double precision,
    selling_cost double precision,
    serial_no integer,
    short_desc varchar(255),
    esalesorder_id bigint,
    productname_id integer,
    primary key (id, REV)
) engine=InnoDB;

create table esalesorder (
    id bigint not null auto_increment,
    adjusted char(1),
    balance double precision,
    delivery_date date,
    dispatch_order varchar(255),
    gst double precision,
    guided_by varchar(255),
    order_date datetime(6),
    paid double precision,
    reduction double precision,
    shop_paid double precision,
    total_amount double precision,
    updated_date datetime(6),
    whole char(1),
    customername_id integer,
    guide_id integer,
    paymenttype_id integer,
    stockadmin_id integer,
    primary key (id)
) engine=InnoDB;

create table esalesorder_AUD (
    id bigint not null,
    REV integer not null,
    REVTYPE tinyint,
    adjusted char(1),
    balance double precision,
    delivery_date date,
    dispatch_order varchar(255),
    gst double precision,
    guided_by varchar(255),
    order_date datetime(6),
    paid double precision,
    reduction double precision,
    shop_paid double precision,
    total_amount double precision,
    updated_date datetime(6),
    whole char(1),
    customername_id integer,
    guide_id integer,
    paymenttype_id integer,
    stockadmin_id integer,
    primary key (id, REV)
) engine=InnoDB;

create table measuretype (
    id integer not null auto_increment,
    type_name varchar(255),
    primary key (id)
) engine=InnoDB;

create table paymenttype (
    id integer not null auto_increment,
    type_name varchar(255),
    primary key (id)
) engine=InnoDB;

create table placename (
    id smallint not null auto_increment,
    place_name varchar(255),
    short_name varchar(255),
    primary key (id)
) engine=InnoDB;

create table productname (
    id integer not null auto_increment,
    created_by varchar(255),
    created_on datetime(6),
    discount double precision,
    gst integer,
    hsn_no varchar(255),
    price_per_quantity double precision,
    product_code varchar(255),
    product_name varchar(255),
    retail_price double precision not null default 0,
    total_quantity double precision not null default 0,
    track_no varchar(255),
    updated_by varchar(255),
    updated_on datetime(6),
    wholesale_price double precision not null default 0,
    companyname_id integer,
    measuretype_id integer,
    primary key (id)
) engine=InnoDB;

create table REVINFO (
    REV integer not null auto_increment,
    REVTSTMP bigint,
    primary key (REV)
) engine=InnoDB;

create table salesdetail (
    id bigint not null auto_increment,
    discount double precision,
    gst integer,
    quantity double precision,
    selling_cost double precision,
    serial_no integer,
    short_desc varchar(255),
    productname_id integer,
    salesorder_id bigint,
    primary key (id)
) engine=InnoDB;

create table salesdetail_AUD (
    id bigint not null,
    REV integer not null,
    REVTYPE tinyint,
    discount double precision,
    gst integer,
    quantity double precision,
    selling_cost double precision,
    serial_no integer,
    short_desc varchar(255),
    productname_id integer,
    salesorder_id bigint,
    primary key (id, REV)
) engine=InnoDB;

create table salesorder (
    id bigint not null auto_increment,
    adjusted char(1),
    balance double precision,
    charge double precision,
    delivery_date date,
    dispatch_order varchar(255),
    gst double precision,
    guided_by varchar(255),
    order_date datetime(6),
    paid double precision,
    reduction double precision,
    shop_paid double precision,
    total_amount double precision,
    updated_by varchar(255),
    updated_date datetime(6),
    whole char(1),
    customername_id integer,
    guide_id integer,
    paymenttype_id integer,
    stockadmin_id integer,
    primary key (id)
) engine=InnoDB;

create table salesorder_AUD (
    id bigint not null,
    REV integer not null,
    REVTYPE tinyint,
    adjusted char(1),
    balance double precision,
    charge double precision,
    delivery_date date,
    dispatch_order varchar(255),
    gst double precision,
    guided_by varchar(255),
    order_date datetime(6),
    paid double precision,
    reduction double precision,
    shop_paid double precision,
    total_amount double precision,
    updated_by varchar(255),
    updated_date datetime(6),
    whole char(1),
    customername_id integer,
    guide_id integer,
    paymenttype_id integer,
    stockadmin_id integer,
    primary key (id, REV)
) engine=InnoDB;

create table stockadmin (
    id integer not null auto_increment,
    admin bit not null,
    name varchar(255),
    password varchar(255),
    primary key (id)
) engine=InnoDB;

-- foreign keys
alter table appointmentdetail add constraint FKhwv4b4v844b3q9on3hts79ib4 foreign key (appointmentorder_id) references appointmentorder (id);
alter table appointmentdetail add constraint FKii1may2datc8lxm36bnt9btvq foreign key (productname_id) references productname (id);
alter table appointmentorder add constraint FK5yl5y4p330ut1aa06y0n01e46 foreign key (customername_id) references customername (id);
alter table customername add constraint FKhoelnwp0083twl2uaq1v37grt foreign key (placename_id) references placename (id);
alter table dispatchdetail add constraint FK6njpt54p26uf2hm2rol2ri91r foreign key (dispatchrorder_id) references dispatchrorder (id);
alter table dispatchdetail add constraint FKo8ar7vhng2gux84orqdcr68pd foreign key (salesdetail_id) references salesdetail (id);
alter table dispatchrorder add constraint FKa2lhi6gh9m0977cvtwncsi3wy foreign key (placename_id) references placename (id);
alter table dispatchrorder add constraint FKnkvjk00v7ovm497cjp624wbwc foreign key (salesorder_id) references salesorder (id);
alter table esalesdetail add constraint FKp58jfc4gtn299j3h6fsfmu4mw foreign key (esalesorder_id) references esalesorder (id);
alter table esalesdetail add constraint FKffv76nbdj02lemfrnondm5ye foreign key (productname_id) references productname (id);
alter table esalesdetail_AUD add constraint FKgd0pj0ilaiedeyl9580cu83ck foreign key (REV) references REVINFO (REV);
alter table esalesorder add constraint FKmsl8ktsompd3ko32qk45rq7y foreign key (customername_id) references customername (id);
alter table esalesorder add constraint FK5l8oteiajrvg4evkagu8869du foreign key (guide_id) references stockadmin (id);
alter table esalesorder add constraint FKofkq2ohysc671mv70mgosye84 foreign key (paymenttype_id) references paymenttype (id);
alter table esalesorder add constraint FKbpeoonp08isq41oyic611xp3l foreign key (stockadmin_id) references stockadmin (id);
alter table esalesorder_AUD add constraint FKrxag59lnt43sja9gwj4k6brw9 foreign key (REV) references REVINFO (REV);
alter table productname add constraint FKt95sr7fwh8pc7erl87vkwcxdq foreign key (companyname_id) references companyname (id);
alter table productname add constraint FKql8tlnbfqngx1wqefn5dbra8f foreign key (measuretype_id) references measuretype (id);
alter table salesdetail add constraint FK1vptk1fk6141w0wtsqlgmqwel foreign key (productname_id) references productname (id);
alter table salesdetail add constraint FKrrv0i582yboo0jqxx1wm8hlc3 foreign key (salesorder_id) references salesorder (id);
alter table salesdetail_AUD add constraint FK5efa9s4dxqirn63ip83ax7dqq foreign key (REV) references REVINFO (REV);
alter table salesorder add constraint FK5261i2ljfhskj1np2tn0qt668 foreign key (customername_id) references customername (id);
alter table salesorder add constraint FKhp7i3uckqkvu9068s41wjjktw foreign key (guide_id) references stockadmin (id);
alter table salesorder add constraint FK5j7f18er16lkn21rs47ydicp3 foreign key (paymenttype_id) references paymenttype (id);
alter table salesorder add constraint FKf0ks18giiepe1s3onyb621o93 foreign key (stockadmin_id) references stockadmin (id);
alter table salesorder_AUD add constraint FKp8m28lpyiuphndcbikq7ire58 foreign key (REV) references REVINFO (REV);

-- seed rows
INSERT INTO placename (id, place_name, short_name) VALUES (1, 'Local', 'LOC');

-- walk-in customer: id 0 (NO_AUTO_VALUE_ON_ZERO keeps the 0)
SET @old_sql_mode = @@sql_mode;
SET sql_mode = CONCAT(@@sql_mode, ',NO_AUTO_VALUE_ON_ZERO');
INSERT INTO customername (id, name, placename_id, about_cust, address, contact_no, regular, created_by, created_on)
    VALUES (0, 'Walk-in-Customer', 1, '', '', 0, 'N', 'admin', NOW());
SET sql_mode = @old_sql_mode;

INSERT INTO paymenttype (id, type_name) VALUES (1, 'Cash'), (2, 'Card'), (3, 'Cheque'), (4, 'UPI');

INSERT INTO measuretype (id, type_name) VALUES (1, 'QTY'), (2, 'SQFT'), (3, 'KG');

-- first user, an administrator (password = app.pass of myapp.properties, kept as its salted hash as GlobalUse.hashPassword makes it)
INSERT INTO stockadmin (id, name, password, admin) VALUES (1, 'admin', 'RelmW0YZo2yhjJMQMCBPdg==:qmT+pAg219in5qBC4fjKzn8MFpblPfD6BTWrjC0E+tM=', 1);
