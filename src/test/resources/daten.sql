INSERT INTO MANDANT VALUES (1, 'Haus Am See', 'Nord', 4711), (2, 'Haus Berg', 'Nord', 4712), (3, 'Haus Tal', NULL, 4713), (4, 'Haus Wald', 'Süd', 4714);
INSERT INTO PFLEGEART VALUES (11, 1, 'Vollstationär'), (12, 1, 'Kurzzeitpflege'), (21, 2, 'Vollstationär'), (31, 3, 'Vollstationär'), (41, 4, 'Vollstationär');
INSERT INTO PFLEGESTUFE VALUES (101, 1, '2', 'Pflegegrad', TRUE), (102, 1, '3', 'Pflegegrad', TRUE), (201, 2, '2', 'Pflegegrad', TRUE), (301, 3, '2', 'Pflegegrad', TRUE), (401, 4, '2', 'Pflegegrad', TRUE);
INSERT INTO PERSON VALUES (1, 1, 1, TRUE, 'Anna', 'Ahrens', '1940-03-01'), (2, 1, 1, TRUE, 'Bernd', 'Bauer', '1938-07-12'), (3, 1, 1, TRUE, 'Clara', 'Cramer', '1945-01-30'),
	(4, 1, 1, TRUE, 'Dieter', 'Dorn', '1941-05-05'), (5, 1, 1, TRUE, 'Emil', 'Ernst', '1936-11-11'), (6, 2, 1, TRUE, 'Frieda', 'Falk', '1939-02-02'), (7, 3, 1, TRUE, 'Gustav', 'Graf', '1942-09-09'), (8, 4, 1, TRUE, 'Hanna', 'Horn', '1944-04-04');
INSERT INTO AUFNAHMEHISTORIE VALUES (1, 1, FALSE, FALSE, '2026-01-15', NULL, 11, 101), (2, 2, FALSE, FALSE, '2026-01-01', '2026-02-09', 11, 101),
	(3, 2, FALSE, FALSE, '2026-02-10', NULL, 11, 102), (4, 3, TRUE, FALSE, '2026-01-01', NULL, 11, 101), (5, 4, FALSE, TRUE, '2026-01-01', NULL, 11, 101),
	(6, 5, FALSE, FALSE, '2025-01-01', '2025-12-31', 11, 101), (7, 6, FALSE, FALSE, '2026-02-01', NULL, 21, NULL), (8, 7, FALSE, FALSE, '2026-01-01', NULL, 31, 301),
	(9, 8, FALSE, FALSE, '2026-02-01', NULL, 41, 401);
INSERT INTO ABWESENHEIT VALUES (1, 1, '2026-01-20', '2026-01-24'), (2, 2, '2026-01-30', '2026-02-05');
INSERT INTO DAUERSIGNAL VALUES (1, 2, 'Sonstiger Sozialhilfeempfänger', '2026-02-01', NULL);
INSERT INTO KOSTENTRAEGERBEZIEHUNG VALUES (1, 6, 'SOZIALHILFE', '2026-01-01', NULL);
