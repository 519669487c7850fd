-- satDB.db, the catalogue that DataBaseHelper copies from assets on first start.
-- The build (aar.sh) runs this file through sqlite3 into target/assets/satDB.db.
-- Every read is by column index, so the column order below is the order the code reads.

-- Satellites. noradid keeps its leading zeros; selected is 0/1; satriserva1 is the source
-- ('2' = My TLE, '0' otherwise). The elements are published sets of these satellites with the
-- epoch moved to day 345 of 2026 (checksums recomputed), so ages and orbits stay plausible.
CREATE TABLE SATELLITE (noradid TEXT, nome TEXT, tle1 TEXT, tle2 TEXT, primacat TEXT, secondacat TEXT,
  selected INTEGER, satriserva1 TEXT, satriserva2 TEXT, satriserva3 TEXT);
INSERT INTO SATELLITE VALUES ('25544', 'ISS (ZARYA)',
  '1 25544U 98067A   26345.21833314  .00030416  00000-0  43288-3 0  9997',
  '2 25544  51.6454 243.6501 0007071 319.7888 121.5750 15.56059564943066',
  'Special-Interest', 'International Space Station', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('33591', 'NOAA 19',
  '1 33591U 09005A   26345.16300298  .00000451  00000-0  26450-3 0  9994',
  '2 33591  99.0226  60.7854 0014697 104.8667 255.4134 14.13241242819028',
  'Weather & Earth Resources', 'NOAA', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('28626', 'XM-3',
  '1 28626U 05008A   26345.46683397 -.00000205  00000-0  10000-3 0  2190',
  '2 28626   0.0019 286.9433 0000335  13.7918  55.6504  1.00270176  4891',
  'Communications', 'Geostationary', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('08195', 'MOLNIYA 2-14',
  '1 08195U 75081A   26345.33215444  .00000099  00000-0  11873-3 0   813',
  '2 08195  64.1586 279.0717 6877146 264.7651  20.2257  2.00491383225656',
  'Communications', 'Molniya', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('24792', 'IRIDIUM 8 [+]',
  '1 24792U 97020A   26345.38013764  .00000044  00000-0  87949-5 0  6733',
  '2 24792  86.3992 119.4628 0002108 117.4193 242.7217 14.34209923874631',
  'Communications', 'Iridium', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('24793', 'IRIDIUM 7 [+]',
  '1 24793U 97020B   26345.53131302  .00000496  00000-0  16990-3 0  6670',
  '2 24793  86.3997 119.6138 0002153 114.3270 338.4595 14.34213211874656',
  'Communications', 'Iridium', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('24794', 'IRIDIUM 6 [+]',
  '1 24794U 97020C   26345.36744494  .00000420  00000-0  14286-3 0  4664',
  '2 24794  86.3994 119.6400 0002285 115.5824 244.5608 14.34213054874635',
  'Communications', 'Iridium', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('24876', 'GPS BIIR-2  (PRN 13)',
  '1 24876U 97035A   26345.55443887  .00000010  00000+0  00000+0 0  9994',
  '2 24876  55.5221 151.4562 0063300  52.6528 308.0033  2.00563166184822',
  'Navigation', 'GPS Operational', 0, '0', '0', '0');
INSERT INTO SATELLITE VALUES ('20580', 'HST',
  '1 20580U 90037B   26345.72940891  .00001584  00000-0  10118-3 0  2191',
  '2 20580  28.4702 309.1211 0003456  63.1635  29.3970 15.03482263 60582',
  'Scientific', 'Space & Earth Science', 0, '0', '0', '0');

-- Satellite shown on the home map at start.
CREATE TABLE CURRENTSAT (nome TEXT);
INSERT INTO CURRENTSAT VALUES ('ISS (ZARYA)');

-- HTML shown by the Info button (InfoActivity's WebView).
CREATE TABLE SATINFO (nome TEXT, info TEXT);
INSERT INTO SATINFO VALUES ('ISS (ZARYA)', '<html><body><h3>ISS (ZARYA)</h3><p>International Space Station. Its first module, Zarya, was launched on 20 November 1998. Orbit about 400 km high, inclined 51.6 degrees, one revolution in about 92 minutes.</p></body></html>');

-- One row per successful TLE download: 'c<JD>' Celestrak, 's<JD>' Space-Track. Empty at first start.
CREATE TABLE DOWNLOAD (jddownload TEXT);
CREATE TABLE NOTIFICATION (satname TEXT, mstimepass INTEGER, downloadtimeservice TEXT);
CREATE TABLE AD (date TEXT, contatore TEXT);

-- Standard magnitude and size (m) and radar cross section (m2), keyed by the international
-- designator as SatelliteSilvio.getIntlSiglaForMagnitude splits it: year and launch number + piece.
CREATE TABLE MAGNITUDE (siglaanno TEXT, siglanumero TEXT, mag REAL, sz1 REAL, sz2 REAL, rcs REAL);
INSERT INTO MAGNITUDE VALUES ('98', '067A', -1.3, 109.0, 73.0, 399.05);
INSERT INTO MAGNITUDE VALUES ('90', '037B', 2.2, 13.2, 4.2, 0);
INSERT INTO MAGNITUDE VALUES ('09', '005A', 4.5, 4.2, 1.9, 7.45);

-- Bright stars for the sky views: catalogue number (Hipparcos, as in Constellations), RA and Dec
-- in radians (J2000; the comment gives them in h m s and d m s), proper motions (not used),
-- visual magnitude, spectral type.
CREATE TABLE STARS (number INTEGER, ra TEXT, dec TEXT, rapm TEXT, decpm TEXT, mag TEXT, spectral TEXT);
INSERT INTO STARS VALUES (11767, '0.66243172', '1.55795264', '0', '0', '1.98', 'F7Ib');  -- Polaris  02 31 49.09 +89 15 50.8
INSERT INTO STARS VALUES (32349, '1.76779455', '-0.29175118', '0', '0', '-1.46', 'A1V');  -- Sirius  06 45 08.92 -16 42 58.0
INSERT INTO STARS VALUES (91262, '4.87356577', '0.67690316', '0', '0', '0.03', 'A0V');  -- Vega  18 36 56.34 +38 47 01.3
INSERT INTO STARS VALUES (27989, '1.54972948', '0.12927751', '0', '0', '0.50', 'M1-2Ia');  -- Betelgeuse  05 55 10.31 +07 24 25.4
INSERT INTO STARS VALUES (24436, '1.37243020', '-0.14314560', '0', '0', '0.13', 'B8Ia');  -- Rigel  05 14 32.27 -08 12 05.9
INSERT INTO STARS VALUES (25336, '1.41865161', '0.11082307', '0', '0', '1.64', 'B2III');  -- Bellatrix  05 25 07.86 +06 20 58.9
INSERT INTO STARS VALUES (27366, '1.51737398', '-0.16876655', '0', '0', '2.06', 'B0.5Ia');  -- Saiph  05 47 45.39 -09 40 10.6
INSERT INTO STARS VALUES (26727, '1.48684090', '-0.03390448', '0', '0', '1.77', 'O9.5Ib');  -- Alnitak  05 40 45.53 -01 56 33.3
INSERT INTO STARS VALUES (26311, '1.46700814', '-0.02097740', '0', '0', '1.69', 'B0Ia');  -- Alnilam  05 36 12.81 -01 12 06.9
INSERT INTO STARS VALUES (25930, '1.44865237', '-0.00521999', '0', '0', '2.23', 'O9.5II');  -- Mintaka  05 32 00.40 -00 17 56.7
INSERT INTO STARS VALUES (54061, '2.89605901', '1.07775875', '0', '0', '1.79', 'K0III');  -- Dubhe  11 03 43.67 +61 45 03.7
INSERT INTO STARS VALUES (53910, '2.88782760', '0.98405881', '0', '0', '2.37', 'A1V');  -- Merak  11 01 50.48 +56 22 56.7
INSERT INTO STARS VALUES (58001, '3.11467459', '0.93715018', '0', '0', '2.44', 'A0Ve');  -- Phecda  11 53 49.85 +53 41 41.1
INSERT INTO STARS VALUES (59774, '3.20890128', '0.99540684', '0', '0', '3.31', 'A3V');  -- Megrez  12 15 25.56 +57 01 57.4
INSERT INTO STARS VALUES (62956, '3.37733937', '0.97668334', '0', '0', '1.77', 'A1III');  -- Alioth  12 54 01.75 +55 57 35.4
INSERT INTO STARS VALUES (65378, '3.50778746', '0.95862839', '0', '0', '2.23', 'A2V');  -- Mizar  13 23 55.54 +54 55 31.3
INSERT INTO STARS VALUES (67301, '3.61082733', '0.86067906', '0', '0', '1.86', 'B3V');  -- Alkaid  13 47 32.44 +49 18 47.8
INSERT INTO STARS VALUES (746, '0.04004731', '1.03235837', '0', '0', '2.28', 'F2III');  -- Caph  00 09 10.69 +59 08 59.2
INSERT INTO STARS VALUES (3179, '0.17674658', '0.98676262', '0', '0', '2.24', 'K0IIIa');  -- Schedar  00 40 30.44 +56 32 14.4
INSERT INTO STARS VALUES (4427, '0.24743896', '1.05970720', '0', '0', '2.47', 'B0.5IVe');  -- Gamma Cas  00 56 42.53 +60 43 00.3
INSERT INTO STARS VALUES (6686, '0.37444221', '1.05130392', '0', '0', '2.68', 'A5IV');  -- Ruchbah  01 25 48.95 +60 14 07.0
INSERT INTO STARS VALUES (8886, '0.49914453', '1.11125307', '0', '0', '3.38', 'B3IV');  -- Segin  01 54 23.73 +63 40 12.4
INSERT INTO STARS VALUES (26207, '1.46231539', '0.17338392', '0', '0', '3.39', 'O8III');  -- Meissa  05 35 08.28 +09 56 03.0
INSERT INTO STARS VALUES (85822, '4.59116059', '1.51121903', '0', '0', '4.35', 'A1Vn');  -- Yildun  17 32 12.99 +86 35 11.3
INSERT INTO STARS VALUES (82080, '4.38937508', '1.43182012', '0', '0', '4.21', 'G5III');  -- Epsilon UMi  16 45 58.24 +82 02 14.1
INSERT INTO STARS VALUES (77055, '4.11923302', '1.35777016', '0', '0', '4.32', 'A3Vn');  -- Zeta UMi  15 44 03.52 +77 47 40.2
INSERT INTO STARS VALUES (72607, '3.88643591', '1.29425763', '0', '0', '2.08', 'K4III');  -- Kochab  14 50 42.33 +74 09 19.8
INSERT INTO STARS VALUES (75097, '4.01743669', '1.25374030', '0', '0', '3.05', 'A3III');  -- Pherkad  15 20 43.72 +71 50 02.5
INSERT INTO STARS VALUES (79822, '4.26516945', '1.32217999', '0', '0', '4.95', 'F5V');  -- Eta UMi  16 17 30.29 +75 45 19.2
INSERT INTO STARS VALUES (102098, '5.41676823', '0.79029090', '0', '0', '1.25', 'A2Ia');  -- Deneb  20 41 25.91 +45 16 49.2
INSERT INTO STARS VALUES (100453, '5.33297716', '0.70261138', '0', '0', '2.23', 'F8Ib');  -- Sadr  20 22 13.70 +40 15 24.0
INSERT INTO STARS VALUES (95947, '5.10823547', '0.48798824', '0', '0', '3.08', 'K3II');  -- Albireo  19 30 43.28 +27 57 34.8
INSERT INTO STARS VALUES (97165, '5.17042737', '0.78768115', '0', '0', '2.87', 'B9.5III');  -- Delta Cyg  19 44 58.48 +45 07 50.9
INSERT INTO STARS VALUES (102488, '5.43762274', '0.59289271', '0', '0', '2.48', 'K0III');  -- Gienah  20 46 12.68 +33 58 12.9
INSERT INTO STARS VALUES (61084, '3.27757998', '-0.99681377', '0', '0', '1.63', 'M3.5III');  -- Gacrux  12 31 09.96 -57 06 47.6
INSERT INTO STARS VALUES (60718, '3.25764978', '-1.10128676', '0', '0', '0.77', 'B0.5IV');  -- Acrux  12 26 35.90 -63 05 56.7
INSERT INTO STARS VALUES (62434, '3.34981552', '-1.04176521', '0', '0', '1.25', 'B0.5III');  -- Mimosa  12 47 43.27 -59 41 19.5
INSERT INTO STARS VALUES (59747, '3.20767664', '-1.02536203', '0', '0', '2.79', 'B2IV');  -- Delta Cru  12 15 08.72 -58 44 56.1
