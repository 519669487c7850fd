-- maps.sqlite, the offline tile archive osmdroid reads (DatabaseFileArchive) for the 2D maps.
-- The build (aar.sh) runs this file through sqlite3 from this folder into target/assets/maps.sqlite.
-- Every tile of zooms 3 to 6 (the zooms of the "wikimedia" source the maps allow) holds the same
-- plain tile.png. key = ((z << z) + x << z) + y, as osmdroid computes it.
CREATE TABLE tiles (key INTEGER PRIMARY KEY, provider TEXT, tile BLOB);
WITH RECURSIVE
  zl(z) AS (VALUES (3) UNION ALL SELECT z + 1 FROM zl WHERE z < 6),
  xs(z, x) AS (SELECT z, 0 FROM zl UNION ALL SELECT z, x + 1 FROM xs WHERE x + 1 < (1 << z)),
  xys(z, x, y) AS (SELECT z, x, 0 FROM xs UNION ALL SELECT z, x, y + 1 FROM xys WHERE y + 1 < (1 << z))
INSERT INTO tiles SELECT (((z << z) + x) << z) + y, 'wikimedia', (SELECT readfile('tile.png')) FROM xys;
