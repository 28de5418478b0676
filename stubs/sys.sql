-- Stand-in for the host platform's tables of route sys that TaxPlanImportPermItemUpgradeService
-- reads and writes, with only the columns that it names.
CREATE TABLE t_perm_userpermdetail (fentitytypeid varchar, fpermitemid varchar, fbizappid varchar);
CREATE TABLE t_perm_rolepermdetial (fentitytypeid varchar, fpermitemid varchar, fbizappid varchar);
CREATE TABLE t_perm_disfunperm (fentitytypeid varchar, fpermitemid varchar, fbizappid varchar);
CREATE TABLE t_perm_bizroleperm (fentitytypeid varchar, fpermitemid varchar, fbizappid varchar);
CREATE TABLE t_perm_bizroledisperm (fentitytypeid varchar, fpermitemid varchar, fbizappid varchar);
CREATE TABLE bos_devportal_bizapp (fid varchar, fnumber varchar);
