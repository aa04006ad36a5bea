-- Stand-in for SCTDB, the SCT production database (an Oracle server that
-- cannot be had here): the tables and columns that the SQL of ZenveRio and
-- guiUtilities names, in their plainest form.
-- Load it into an empty PostgreSQL database, e.g.
--   createdb -h 127.0.0.1 -U postgres sctdb
--   psql -h 127.0.0.1 -U postgres -d sctdb -f stubs/sctdb.sql
-- and point SctGUI at it with
--   -Dsctdb.url='jdbc:postgresql://127.0.0.1:5432/sctdb?user=postgres&stringtype=unspecified'
-- (stringtype=unspecified lets setString parameters meet numeric and date
-- columns, as they do in Oracle).
--
-- Oracle behaviour the code relies on:
-- * serial and test numbers are Oracle NUMBERs (numeric here), compared with
--   numbers and with quoted strings, and matched with LIKE: the operators
--   ~~ (LIKE) and !~~ (NOT LIKE) below take a number on the left.
-- * dates carry a time (timestamp(0): read back as 'YYYY-MM-DD hh:mm:ss') and
--   are compared with Oracle's 'DD-MON-YY' strings such as '01-JAN-05' (at
--   midnight, as in Oracle); the database is set to read day-first dates. The
--   JDBC driver sets DateStyle ISO itself, so its sessions keep the server's
--   default order; 'DD-MON-YY', with its month name, reads the same in both.
-- * LONG RAW / BLOB columns (images, raw data) are bytea, read with
--   getBinaryStream.
-- Unquoted names are case-insensitive in both databases, so the code's mixed
-- case (TEST_no, SCT_TSTHYBTW) names these lower-case tables and columns.

DO $$ BEGIN
  EXECUTE 'ALTER DATABASE ' || quote_ident(current_database()) || ' SET datestyle = ''ISO, DMY''';
END $$;
SET datestyle = 'ISO, DMY';

CREATE FUNCTION sctdb_like(numeric, text) RETURNS boolean
  AS 'SELECT $1::text LIKE $2' LANGUAGE sql IMMUTABLE;
CREATE FUNCTION sctdb_not_like(numeric, text) RETURNS boolean
  AS 'SELECT $1::text NOT LIKE $2' LANGUAGE sql IMMUTABLE;
CREATE OPERATOR ~~ (LEFTARG = numeric, RIGHTARG = text, FUNCTION = sctdb_like, NEGATOR = !~~);
CREATE OPERATOR !~~ (LEFTARG = numeric, RIGHTARG = text, FUNCTION = sctdb_not_like, NEGATOR = ~~);

-- Institutes and people
CREATE TABLE locns (locn numeric, locn_name varchar(40), username varchar(40));
CREATE TABLE persons (initls varchar(10), locn_name varchar(40));

-- Every registered item (module, hybrid, sensor, chip, ...)
CREATE TABLE items (
  ser_no numeric(14), ctype varchar(40), locn_name varchar(40), mfr varchar(40),
  mfr_ser_no varchar(64), assembled varchar(3), trashed varchar(3));

-- Assembly: item ser_no sits in item assm_ser_no at position posn
CREATE TABLE assm_items (assm_ser_no numeric(14), ser_no numeric(14), ctype varchar(40), posn numeric);
CREATE TABLE disassmlogs (
  assm_ser_no numeric(14), ser_no numeric(14), locn_name varchar(40), disassm_date timestamp(0), posn numeric);

-- Shipments
CREATE TABLE ship (ship_no numeric, locn_name varchar(40), dest_locn_name varchar(40), ship_date timestamp(0));
CREATE TABLE ship_items (ship_no numeric, ser_no numeric(14), recvd varchar(3));

-- Tests and what hangs on them
CREATE TABLE tests (
  test_no numeric, ser_no numeric(14), test_name varchar(40), test_date timestamp(0),
  locn_name varchar(40), run_no varchar(40), pass varchar(3), problem varchar(3), initls varchar(10));
CREATE TABLE test_cmnts (test_no numeric, cmnt_text varchar(4000));
CREATE TABLE test_images (test_no numeric, title varchar(256), name varchar(256), data bytea);
CREATE TABLE test_rawdata (test_no numeric, filename varchar(256), raw_data bytea);
CREATE TABLE web_links (test_no numeric, web_link_desc varchar(256), url varchar(1024));
CREATE TABLE defects (test_no numeric, defect_name varchar(40), chan_1st numeric, chan_last numeric);

-- SCTDAQ test information
CREATE TABLE sct_tstdaqinfo (test_no numeric, host varchar(64), version varchar(64), dut varchar(64), test_time varchar(20));
CREATE TABLE sct_tstdcsinfo (
  test_no numeric, t0 numeric, t1 numeric, vdet numeric, idet numeric, vcc numeric, icc numeric,
  vdd numeric, idd numeric, time_powered numeric);
CREATE TABLE sct_tstscaninfo (
  test_no numeric, point_type varchar(40), n_points numeric,
  point_0 numeric, point_1 numeric, point_2 numeric, point_3 numeric, point_4 numeric, point_5 numeric,
  point_6 numeric, point_7 numeric, point_8 numeric, point_9 numeric, point_10 numeric, point_11 numeric,
  point_12 numeric, point_13 numeric, point_14 numeric, point_15 numeric);

-- Sensor tests
CREATE TABLE tstdetmfrs (
  test_no numeric, substr_orient varchar(20), substr_origin varchar(40), thickness numeric,
  i_leak_150 numeric, i_leak_350 numeric, temperature numeric, v_dep numeric);
CREATE TABLE tstdetivs (test_no numeric, temperature numeric, i_leak_150 numeric, i_leak_350 numeric);
CREATE TABLE tstdetopts (test_no numeric, v_dep numeric);

-- ASIC wafer test structures (calibration correction factors)
CREATE TABLE test_wafer_e_param (test_no numeric, structure numeric, toxp1n_plus numeric);

-- SCTDAQ results, one table per test type (ZenveRio.SCTDBInfo.sctdaqDBTableNames);
-- per-chip columns are chip prefix (F0_..B5_) + parameter (SCTDBInfo.DBChipParameterNames)
CREATE TABLE sct_tsthybhardreset (
  test_no numeric, icc_noconfig numeric, idd_noconfig numeric, icc_noclock numeric, idd_noclock numeric);
CREATE TABLE sct_tsthybredundancy (test_no numeric);
CREATE TABLE sct_tsthybfullbypass (
  test_no numeric,
  f0_fb_vdd_bypass numeric, f0_fb_vdd_normal numeric,
  f1_fb_vdd_bypass numeric, f1_fb_vdd_normal numeric,
  f2_fb_vdd_bypass numeric, f2_fb_vdd_normal numeric,
  f3_fb_vdd_bypass numeric, f3_fb_vdd_normal numeric,
  f4_fb_vdd_bypass numeric, f4_fb_vdd_normal numeric,
  f5_fb_vdd_bypass numeric, f5_fb_vdd_normal numeric,
  b0_fb_vdd_bypass numeric, b0_fb_vdd_normal numeric,
  b1_fb_vdd_bypass numeric, b1_fb_vdd_normal numeric,
  b2_fb_vdd_bypass numeric, b2_fb_vdd_normal numeric,
  b3_fb_vdd_bypass numeric, b3_fb_vdd_normal numeric,
  b4_fb_vdd_bypass numeric, b4_fb_vdd_normal numeric,
  b5_fb_vdd_bypass numeric, b5_fb_vdd_normal numeric);
CREATE TABLE sct_tsthybpipeline (
  test_no numeric,
  f0_pl_dead numeric, f0_pl_stuck numeric,
  f1_pl_dead numeric, f1_pl_stuck numeric,
  f2_pl_dead numeric, f2_pl_stuck numeric,
  f3_pl_dead numeric, f3_pl_stuck numeric,
  f4_pl_dead numeric, f4_pl_stuck numeric,
  f5_pl_dead numeric, f5_pl_stuck numeric,
  b0_pl_dead numeric, b0_pl_stuck numeric,
  b1_pl_dead numeric, b1_pl_stuck numeric,
  b2_pl_dead numeric, b2_pl_stuck numeric,
  b3_pl_dead numeric, b3_pl_stuck numeric,
  b4_pl_dead numeric, b4_pl_stuck numeric,
  b5_pl_dead numeric, b5_pl_stuck numeric);
CREATE TABLE sct_tsthybdelay (
  test_no numeric,
  f0_delay numeric, f1_delay numeric, f2_delay numeric, f3_delay numeric, f4_delay numeric, f5_delay numeric,
  b0_delay numeric, b1_delay numeric, b2_delay numeric, b3_delay numeric, b4_delay numeric, b5_delay numeric);
CREATE TABLE sct_tsthyb3pgain (
  test_no numeric,
  f0_pg_vt50 numeric, f0_pg_gain numeric, f0_pg_offset numeric, f0_pg_outnse numeric, f0_pg_enc numeric,
  f1_pg_vt50 numeric, f1_pg_gain numeric, f1_pg_offset numeric, f1_pg_outnse numeric, f1_pg_enc numeric,
  f2_pg_vt50 numeric, f2_pg_gain numeric, f2_pg_offset numeric, f2_pg_outnse numeric, f2_pg_enc numeric,
  f3_pg_vt50 numeric, f3_pg_gain numeric, f3_pg_offset numeric, f3_pg_outnse numeric, f3_pg_enc numeric,
  f4_pg_vt50 numeric, f4_pg_gain numeric, f4_pg_offset numeric, f4_pg_outnse numeric, f4_pg_enc numeric,
  f5_pg_vt50 numeric, f5_pg_gain numeric, f5_pg_offset numeric, f5_pg_outnse numeric, f5_pg_enc numeric,
  b0_pg_vt50 numeric, b0_pg_gain numeric, b0_pg_offset numeric, b0_pg_outnse numeric, b0_pg_enc numeric,
  b1_pg_vt50 numeric, b1_pg_gain numeric, b1_pg_offset numeric, b1_pg_outnse numeric, b1_pg_enc numeric,
  b2_pg_vt50 numeric, b2_pg_gain numeric, b2_pg_offset numeric, b2_pg_outnse numeric, b2_pg_enc numeric,
  b3_pg_vt50 numeric, b3_pg_gain numeric, b3_pg_offset numeric, b3_pg_outnse numeric, b3_pg_enc numeric,
  b4_pg_vt50 numeric, b4_pg_gain numeric, b4_pg_offset numeric, b4_pg_outnse numeric, b4_pg_enc numeric,
  b5_pg_vt50 numeric, b5_pg_gain numeric, b5_pg_offset numeric, b5_pg_outnse numeric, b5_pg_enc numeric);
CREATE TABLE sct_tsthybtrim (
  test_no numeric, tr_charge numeric, tr_type numeric, tr_algorithm numeric,
  f0_tr_range numeric, f0_tr_ntrim numeric, f0_tr_target numeric, f0_tr_step numeric,
  f1_tr_range numeric, f1_tr_ntrim numeric, f1_tr_target numeric, f1_tr_step numeric,
  f2_tr_range numeric, f2_tr_ntrim numeric, f2_tr_target numeric, f2_tr_step numeric,
  f3_tr_range numeric, f3_tr_ntrim numeric, f3_tr_target numeric, f3_tr_step numeric,
  f4_tr_range numeric, f4_tr_ntrim numeric, f4_tr_target numeric, f4_tr_step numeric,
  f5_tr_range numeric, f5_tr_ntrim numeric, f5_tr_target numeric, f5_tr_step numeric,
  b0_tr_range numeric, b0_tr_ntrim numeric, b0_tr_target numeric, b0_tr_step numeric,
  b1_tr_range numeric, b1_tr_ntrim numeric, b1_tr_target numeric, b1_tr_step numeric,
  b2_tr_range numeric, b2_tr_ntrim numeric, b2_tr_target numeric, b2_tr_step numeric,
  b3_tr_range numeric, b3_tr_ntrim numeric, b3_tr_target numeric, b3_tr_step numeric,
  b4_tr_range numeric, b4_tr_ntrim numeric, b4_tr_target numeric, b4_tr_step numeric,
  b5_tr_range numeric, b5_tr_ntrim numeric, b5_tr_target numeric, b5_tr_step numeric);
CREATE TABLE sct_tsthybrc (
  test_no numeric,
  f0_rc_mn_vt50 numeric, f0_rc_rms_vt50 numeric, f0_rc_mn_gain numeric, f0_rc_rms_gain numeric, f0_rc_mn_offset numeric, f0_rc_rms_offset numeric, f0_rc_mn_outnse numeric, f0_rc_mn_enc numeric, f0_rc_rms_enc numeric, f0_rc_func numeric, f0_rc_p0 numeric, f0_rc_p1 numeric, f0_rc_p2 numeric,
  f1_rc_mn_vt50 numeric, f1_rc_rms_vt50 numeric, f1_rc_mn_gain numeric, f1_rc_rms_gain numeric, f1_rc_mn_offset numeric, f1_rc_rms_offset numeric, f1_rc_mn_outnse numeric, f1_rc_mn_enc numeric, f1_rc_rms_enc numeric, f1_rc_func numeric, f1_rc_p0 numeric, f1_rc_p1 numeric, f1_rc_p2 numeric,
  f2_rc_mn_vt50 numeric, f2_rc_rms_vt50 numeric, f2_rc_mn_gain numeric, f2_rc_rms_gain numeric, f2_rc_mn_offset numeric, f2_rc_rms_offset numeric, f2_rc_mn_outnse numeric, f2_rc_mn_enc numeric, f2_rc_rms_enc numeric, f2_rc_func numeric, f2_rc_p0 numeric, f2_rc_p1 numeric, f2_rc_p2 numeric,
  f3_rc_mn_vt50 numeric, f3_rc_rms_vt50 numeric, f3_rc_mn_gain numeric, f3_rc_rms_gain numeric, f3_rc_mn_offset numeric, f3_rc_rms_offset numeric, f3_rc_mn_outnse numeric, f3_rc_mn_enc numeric, f3_rc_rms_enc numeric, f3_rc_func numeric, f3_rc_p0 numeric, f3_rc_p1 numeric, f3_rc_p2 numeric,
  f4_rc_mn_vt50 numeric, f4_rc_rms_vt50 numeric, f4_rc_mn_gain numeric, f4_rc_rms_gain numeric, f4_rc_mn_offset numeric, f4_rc_rms_offset numeric, f4_rc_mn_outnse numeric, f4_rc_mn_enc numeric, f4_rc_rms_enc numeric, f4_rc_func numeric, f4_rc_p0 numeric, f4_rc_p1 numeric, f4_rc_p2 numeric,
  f5_rc_mn_vt50 numeric, f5_rc_rms_vt50 numeric, f5_rc_mn_gain numeric, f5_rc_rms_gain numeric, f5_rc_mn_offset numeric, f5_rc_rms_offset numeric, f5_rc_mn_outnse numeric, f5_rc_mn_enc numeric, f5_rc_rms_enc numeric, f5_rc_func numeric, f5_rc_p0 numeric, f5_rc_p1 numeric, f5_rc_p2 numeric,
  b0_rc_mn_vt50 numeric, b0_rc_rms_vt50 numeric, b0_rc_mn_gain numeric, b0_rc_rms_gain numeric, b0_rc_mn_offset numeric, b0_rc_rms_offset numeric, b0_rc_mn_outnse numeric, b0_rc_mn_enc numeric, b0_rc_rms_enc numeric, b0_rc_func numeric, b0_rc_p0 numeric, b0_rc_p1 numeric, b0_rc_p2 numeric,
  b1_rc_mn_vt50 numeric, b1_rc_rms_vt50 numeric, b1_rc_mn_gain numeric, b1_rc_rms_gain numeric, b1_rc_mn_offset numeric, b1_rc_rms_offset numeric, b1_rc_mn_outnse numeric, b1_rc_mn_enc numeric, b1_rc_rms_enc numeric, b1_rc_func numeric, b1_rc_p0 numeric, b1_rc_p1 numeric, b1_rc_p2 numeric,
  b2_rc_mn_vt50 numeric, b2_rc_rms_vt50 numeric, b2_rc_mn_gain numeric, b2_rc_rms_gain numeric, b2_rc_mn_offset numeric, b2_rc_rms_offset numeric, b2_rc_mn_outnse numeric, b2_rc_mn_enc numeric, b2_rc_rms_enc numeric, b2_rc_func numeric, b2_rc_p0 numeric, b2_rc_p1 numeric, b2_rc_p2 numeric,
  b3_rc_mn_vt50 numeric, b3_rc_rms_vt50 numeric, b3_rc_mn_gain numeric, b3_rc_rms_gain numeric, b3_rc_mn_offset numeric, b3_rc_rms_offset numeric, b3_rc_mn_outnse numeric, b3_rc_mn_enc numeric, b3_rc_rms_enc numeric, b3_rc_func numeric, b3_rc_p0 numeric, b3_rc_p1 numeric, b3_rc_p2 numeric,
  b4_rc_mn_vt50 numeric, b4_rc_rms_vt50 numeric, b4_rc_mn_gain numeric, b4_rc_rms_gain numeric, b4_rc_mn_offset numeric, b4_rc_rms_offset numeric, b4_rc_mn_outnse numeric, b4_rc_mn_enc numeric, b4_rc_rms_enc numeric, b4_rc_func numeric, b4_rc_p0 numeric, b4_rc_p1 numeric, b4_rc_p2 numeric,
  b5_rc_mn_vt50 numeric, b5_rc_rms_vt50 numeric, b5_rc_mn_gain numeric, b5_rc_rms_gain numeric, b5_rc_mn_offset numeric, b5_rc_rms_offset numeric, b5_rc_mn_outnse numeric, b5_rc_mn_enc numeric, b5_rc_rms_enc numeric, b5_rc_func numeric, b5_rc_p0 numeric, b5_rc_p1 numeric, b5_rc_p2 numeric);
CREATE TABLE sct_tsthybnoise (
  test_no numeric,
  f0_no_threshold numeric, f0_no_mn_occ numeric, f0_no_max_occ numeric, f0_no_nse numeric,
  f1_no_threshold numeric, f1_no_mn_occ numeric, f1_no_max_occ numeric, f1_no_nse numeric,
  f2_no_threshold numeric, f2_no_mn_occ numeric, f2_no_max_occ numeric, f2_no_nse numeric,
  f3_no_threshold numeric, f3_no_mn_occ numeric, f3_no_max_occ numeric, f3_no_nse numeric,
  f4_no_threshold numeric, f4_no_mn_occ numeric, f4_no_max_occ numeric, f4_no_nse numeric,
  f5_no_threshold numeric, f5_no_mn_occ numeric, f5_no_max_occ numeric, f5_no_nse numeric,
  b0_no_threshold numeric, b0_no_mn_occ numeric, b0_no_max_occ numeric, b0_no_nse numeric,
  b1_no_threshold numeric, b1_no_mn_occ numeric, b1_no_max_occ numeric, b1_no_nse numeric,
  b2_no_threshold numeric, b2_no_mn_occ numeric, b2_no_max_occ numeric, b2_no_nse numeric,
  b3_no_threshold numeric, b3_no_mn_occ numeric, b3_no_max_occ numeric, b3_no_nse numeric,
  b4_no_threshold numeric, b4_no_mn_occ numeric, b4_no_max_occ numeric, b4_no_nse numeric,
  b5_no_threshold numeric, b5_no_mn_occ numeric, b5_no_max_occ numeric, b5_no_nse numeric);
CREATE TABLE sct_tsthybtw (
  test_no numeric,
  f0_tw numeric, f1_tw numeric, f2_tw numeric, f3_tw numeric, f4_tw numeric, f5_tw numeric,
  b0_tw numeric, b1_tw numeric, b2_tw numeric, b3_tw numeric, b4_tw numeric, b5_tw numeric);
CREATE TABLE sct_tsthyblongterm (
  test_no numeric, duration numeric, fail_time numeric, t0_min numeric, t0_max numeric, t1_min numeric,
  t1_max numeric, idet_min numeric, idet_max numeric, icc_min numeric, icc_max numeric, idd_min numeric,
  idd_max numeric);
CREATE TABLE sct_tstdetmodiv (test_no numeric, i_leak_150 numeric, i_leak_350 numeric);

-- Barrel module metrology (ZenveRio.barrelMetrologyData); event 'SB' is a
-- sensor-baseboard survey
CREATE TABLE sct_tstbmsurveyxy (
  test_no numeric, event varchar(20),
  midxf numeric, midyf numeric, sepf numeric, dxf numeric, midxb numeric, midyb numeric, sepb numeric,
  af numeric, dxb numeric, dmidx numeric, dmidy numeric, stereo numeric, ab numeric,
  hybx numeric, hyby numeric, hyba numeric, sb_ser_no numeric(14), hyb_ser_no numeric(14));
CREATE TABLE sct_tstbmsurveyz (
  test_no numeric, event varchar(20),
  z_f1_mean numeric, z_f2_mean numeric, z_b1_mean numeric, z_b2_mean numeric,
  z_f1_range numeric, z_f2_range numeric, z_b1_range numeric, z_b2_range numeric,
  z_f_step numeric, z_b_step numeric, z_fb_sep numeric, z_plane numeric,
  z_f_envelope numeric, z_b_envelope numeric, z_hyb_mean numeric, z_hyb_clear numeric,
  z_mean numeric, sb_ser_no numeric(14), hyb_ser_no numeric(14));

-- End-cap module metrology: read whole (SELECT *) by EndCapUtilities; the
-- code names no columns but test_no, these are plausible measured ones
CREATE TABLE tstmodxy (test_no numeric, x_offset numeric, y_offset numeric, rotation numeric);
CREATE TABLE tstmodz (test_no numeric, z_mean numeric, z_range numeric, z_envelope numeric);
