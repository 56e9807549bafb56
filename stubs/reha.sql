-- Stand-in for the clinic database reha.sqlite, whose real data is not available here.
-- Every table and column that the app queries, with a few made-up clinics. One statement a line;
-- the tests and the start load it into <external files folder>/reha.sqlite.
create table bundesland (bundeslandid integer primary key, name text, sortname text);
create table ort (ortid integer primary key, name text, bundeslandid integer, sortid integer);
create table reha (rehaid integer primary key, name text, searchname text, strasse text, plz text, ortid integer, bundeslandid integer, ambulant integer, hatprofil integer, telefon text, fax text, email text, internet text, fulltexthtml text, htmldetail text, sortid integer);
create table indikation (indikationid integer primary key, name text, sortname text);
create table rehaind (rehaid integer, indikationid integer);
create table geodata (plz text primary key, lattitude real, longitude real);
create table rehabild (rehaid integer, bildtyp text, bildname text, bildcontent blob);
create table healthissue (id integer primary key, name text, shortname text, htmlcontent text, sortid integer);
create table healthissue_icd10 (healthissueid integer, code text);
create table rehaicd10 (rehaid integer, icd10code text);
insert into bundesland values (1, 'Bayern', 'Bayern'), (2, 'Hessen', 'Hessen');
insert into ort values (1, 'Bad Tölz', 1, 1), (2, 'Bad Reichenhall', 1, 2), (3, 'Bad Nauheim', 2, 3), (4, 'Bad Homburg', 2, 4);
insert into reha values (1, 'Klinik Isarwinkel', 'KLINIK ISARWINKEL', 'Isarweg 5', '83646', 1, 1, 0, 1, '08041 123-0', '08041 123-99', 'info@isarwinkel.example', 'www.isarwinkel.example', 'KLINIK ISARWINKEL ORTHOPÄDIE ÜBUNGSBAD', '<html><head><link rel="stylesheet" href="css/w3.main.css"></head><body><h1>Klinik Isarwinkel</h1><img src="data/rvImg/1xx//haus1.png"><p><!-- Telefon -->Tel. 08041 123-0<br><!-- /Telefon --><!-- Email -->info@isarwinkel.example<!-- /Email --><!-- URL -->www.isarwinkel.example<!-- /URL --></p><img src="data/rvCert/zert.png"></body></html>', 1);
insert into reha values (2, 'Reha-Zentrum Müllerhof', 'REHA-ZENTRUM MÜLLERHOF', 'Salinenstr. 2', '83435', 2, 1, 1, 0, '08651 77 88', '', '', '', 'REHA-ZENTRUM M&#252;LLERHOF R&#252;CKEN &#252;BUNGEN', '', 2);
insert into reha values (3, 'Kurklinik am Sprudelhof', 'KURKLINIK AM SPRUDELHOF', 'Sprudelhof 1', '61231', 3, 2, 0, 1, '06032 4711', '06032 4712', 'kur@sprudelhof.example', 'www.sprudelhof.example', 'KURKLINIK AM SPRUDELHOF KARDIOLOGIE &UUML;BUNG', '<html><head></head><body><h1>Kurklinik am Sprudelhof</h1><p><!-- Telefon1 -->06032 4711<!-- /Telefon1 --></p></body></html>', 3);
insert into reha values (4, 'Taunus-Reha', 'TAUNUS-REHA', '', '61348', 4, 2, 1, 0, '06172 90 00', '', 'info@taunus-reha.example', '', 'TAUNUS-REHA NEUROLOGIE', '', 4);
insert into indikation values (1, 'Orthopädie', 'Orthopaedie'), (2, 'Kardiologie', 'Kardiologie'), (3, 'Neurologie', 'Neurologie');
insert into rehaind values (1, 1), (1, 2), (2, 1), (3, 2), (3, 3), (4, 3);
insert into geodata values ('83646', 47.7606, 11.5567), ('83435', 47.7249, 12.8768), ('61231', 50.3617, 8.7387), ('61348', 50.2268, 8.6182), ('60311', 50.1109, 8.6821);
insert into rehabild values (1, 'L', 'logo1.png', X'89504e470d0a1a0a0000000d4948445200000040000000200806000000a29d7e840000007049444154785eedd9310e8330140541ee9d13706ad298e66fa4f41e3f699ac514b8e5ba7eedfe3c5bfabbf9c2ceb27940407ffceb5cc00c9a044d82264193a049d024681234099a044d82264193a049d024681234099a044d82264193a049d02468ce7f8173016bf381209b0776b6f605f398dc88d862554d0000000049454e44ae426082'), (1, 'B', 'haus1.png', X'89504e470d0a1a0a0000000d4948445200000008000000080806000000c40fbe8b0000001d49444154785e63600082debce4ffd830480ea7245c11ba003a1e120a0048679287ae4791d00000000049454e44ae426082'), (3, 'L', 'logo3.png', X'89504e470d0a1a0a0000000d49484452000000200000004008060000007b8e75ae0000008c49444154785eedd8310e8020104451ae66ef55bc7fa915149f84a8c042f127994658f6d5a6f421d779dc6fcbd95fe1a33de5dbcd707864b9ab0a0766943b4b787166b93b7479ee3e001e4456c07a003f44578000010204081020408000010204081020408000010204acff572c600bc02a4459be05201ac1dd25bc38a3dc59850323cb5dcd70b8a77c3be7011a5df1ced97531cb0000000049454e44ae426082'), (0, 'B', 'zert.png', X'89504e470d0a1a0a0000000d4948445200000008000000080806000000c40fbe8b0000001e49444154785e63600082df0774ff63c320399c927045e802e8784828000040feb3f3882e1c960000000049454e44ae426082');
insert into healthissue values (1, 'Rückenschmerzen', 'Rücken', '<p>Schmerzen im Bereich der Wirbelsäule.</p>', 2), (2, 'Herzinfarkt', 'Herz', '<p>Verschluss eines Herzkranzgefäßes.</p>', 1);
insert into healthissue_icd10 values (1, 'M54'), (2, 'I21');
insert into rehaicd10 values (1, 'M54'), (2, 'M54'), (3, 'I21');
