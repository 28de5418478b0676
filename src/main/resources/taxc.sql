-- Tables of route taxc that TaxPlanUpgradeMServiceImpl reads (old) and writes (new).
CREATE TABLE t_tctb_tax_plan (fid bigint, fnumber varchar, fname varchar, fstatus varchar, fcreatorid bigint, fmodifierid bigint, fenable varchar, fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint, ftaxtype bigint, ftaxdimension varchar, fstartdate timestamp, fenddate timestamp, fbusinessdimesion bigint);
CREATE TABLE t_tctb_jsfashare (fid bigint, fnumber varchar, fname varchar, fstatus varchar, fcreatorid bigint, fmodifierid bigint, fenable varchar, fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint);
CREATE TABLE t_tctb_jsfashare_l (fpkid bigint, fid bigint, flocaleid varchar, fname varchar);
CREATE TABLE t_tctb_jsfashare_rules (fid bigint, fentryid bigint, fseq int, frule bigint);
CREATE TABLE t_tctb_jsfashare_orgs (fid bigint, fentryid bigint, fseq int, forg bigint);

CREATE TABLE t_itp_proviston_plan (fid bigint, fnumber varchar, fname varchar, fstatus varchar, fcreatorid bigint, fmodifierid bigint, fenable varchar, fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint, ftaxsystem bigint, ftaxtype bigint, fsystemset varchar, fcycle varchar, fmethod varchar, ftaxarea bigint, fbooktype varchar, fisdimprovision varchar, fprovisiondimension varchar, fstartdate timestamp, fenddate timestamp, fplanuse varchar);
CREATE TABLE t_tctb_business_dimension (fpkid bigint, fid bigint, fbasedataid bigint);
CREATE TABLE t_tctb_jtfashare (fid bigint, fnumber varchar, fname varchar, fstatus varchar, fcreatorid bigint, fmodifierid bigint, fenable varchar, fcreatetime timestamp, fmodifytime timestamp, fmasterid bigint);
CREATE TABLE t_tctb_jtfashare_l (fpkid bigint, fid bigint, flocaleid varchar, fname varchar);
CREATE TABLE t_tctb_jtfashare_rules (fid bigint, fentryid bigint, fseq int, frule bigint);
CREATE TABLE t_tctb_jtfashare_orgs (fid bigint, fentryid bigint, fseq int, forg bigint);
