-- The server stand-in's data (stubs/server): the tables that the app reads from its Data.sqlite copy,
-- plus Users (accounts with their passwords), which the download leaves out.
CREATE TABLE Users (id INTEGER PRIMARY KEY, email TEXT, password TEXT, passhash TEXT, token TEXT, name TEXT, balance INTEGER DEFAULT 0,
  phones TEXT DEFAULT '[]', reg1_country INTEGER DEFAULT 5050, reg2_region INTEGER DEFAULT 0, reg3_city INTEGER DEFAULT 0, addr_addr TEXT DEFAULT '');
CREATE TABLE UserInfo (id INTEGER PRIMARY KEY, name TEXT, email TEXT, balance INTEGER DEFAULT 0, phones TEXT DEFAULT '[]',
  reg1_country INTEGER DEFAULT 5050, reg2_region INTEGER DEFAULT 0, reg3_city INTEGER DEFAULT 0, addr_addr TEXT DEFAULT '');
CREATE TABLE ListSync (id INTEGER PRIMARY KEY AUTOINCREMENT, hashmap TEXT, type INTEGER, timestamp TEXT, synced INTEGER DEFAULT 0);
CREATE TABLE Categories (id INTEGER PRIMARY KEY, pid INTEGER, title_es TEXT, title_es_us TEXT, icon TEXT, keyword TEXT);
CREATE TABLE Regions (id INTEGER PRIMARY KEY, pid INTEGER, title_es TEXT, title_es_us TEXT);
CREATE TABLE DynProps (id INTEGER PRIMARY KEY, cat_id INTEGER, title_es TEXT, title_es_us TEXT, type INTEGER, data_field INTEGER,
  in_seek INTEGER DEFAULT 1, is_search INTEGER DEFAULT 1);
CREATE TABLE DynPropsMulti (id INTEGER PRIMARY KEY, dynprop_id INTEGER, name_es TEXT, name_es_us TEXT, value INTEGER);
CREATE TABLE Banners (id INTEGER PRIMARY KEY, type INTEGER, img TEXT, show_start TEXT, show_finish TEXT);
CREATE TABLE Shops (id INTEGER PRIMARY KEY, user_id INTEGER, title TEXT, descr TEXT, icon TEXT, phones TEXT DEFAULT '[]', site TEXT,
  reg3_city INTEGER DEFAULT 0, addr_addr TEXT DEFAULT '');
CREATE TABLE AppSliders (id INTEGER PRIMARY KEY, slider_id INTEGER, num INTEGER, dir TEXT, img TEXT);
CREATE TABLE Svc (id INTEGER PRIMARY KEY, module TEXT, type INTEGER, num INTEGER, settings TEXT, price INTEGER, icon_b TEXT);
CREATE TABLE Currencies (id INTEGER PRIMARY KEY, rate REAL);
CREATE TABLE Messages (id INTEGER PRIMARY KEY AUTOINCREMENT, conversation TEXT, from_user_id INTEGER, to_user_id INTEGER,
  from_name TEXT, to_name TEXT, ad_id INTEGER, message TEXT, created TEXT);
CREATE TABLE Ads (id INTEGER PRIMARY KEY, user_id INTEGER, shop_id INTEGER DEFAULT 0, title TEXT, descr TEXT DEFAULT '', price TEXT DEFAULT '0',
  price_curr INTEGER DEFAULT 3, price_ex INTEGER DEFAULT 0, price_search INTEGER DEFAULT 0, imgs TEXT DEFAULT '[]', imgs_pre TEXT DEFAULT '',
  author TEXT, phones TEXT DEFAULT '', created TEXT, status INTEGER DEFAULT 3, city_id INTEGER DEFAULT 0, cat_id INTEGER, cat_id1 INTEGER DEFAULT 0,
  cat_id2 INTEGER DEFAULT 0, cat_id3 INTEGER DEFAULT 0, cat_id4 INTEGER DEFAULT 0, cat_type INTEGER DEFAULT 0, addr_addr TEXT DEFAULT '',
  comments TEXT DEFAULT '[]', comments_count INTEGER DEFAULT 0, f1 NUMERIC DEFAULT 0, f2 NUMERIC DEFAULT 0, f3 NUMERIC DEFAULT 0, f4 NUMERIC DEFAULT 0, f5 NUMERIC DEFAULT 0, f6 NUMERIC DEFAULT 0, f7 NUMERIC DEFAULT 0, f8 NUMERIC DEFAULT 0, f9 NUMERIC DEFAULT 0, f10 NUMERIC DEFAULT 0, f11 NUMERIC DEFAULT 0, f12 NUMERIC DEFAULT 0, f13 NUMERIC DEFAULT 0, f14 NUMERIC DEFAULT 0, f15 NUMERIC DEFAULT 0, f16 NUMERIC DEFAULT 0, f17 NUMERIC DEFAULT 0, f18 NUMERIC DEFAULT 0, f19 NUMERIC DEFAULT 0, f20 NUMERIC DEFAULT 0,
  svc_marked_to TEXT DEFAULT '2000-01-01 0:0:0', svc_quick_to TEXT DEFAULT '2000-01-01 0:0:0', svc_premium_to TEXT DEFAULT '2000-01-01 0:0:0',
  svc_fixed_to TEXT DEFAULT '2000-01-01 0:0:0', svc_fixed_order INTEGER DEFAULT 0, publicated_order INTEGER DEFAULT 0);
