CREATE TABLE stores (name TEXT, street TEXT, zipcode TEXT, place TEXT, latitude REAL, longitude REAL);
CREATE TABLE testdates (date TEXT);
INSERT INTO stores VALUES ('Bahnhof Apotheke', 'Bahnhofplatz 15', '8001', 'Zürich', 47.3779, 8.5403);
INSERT INTO stores VALUES ('Apotheke am Bellevue', 'Theaterstrasse 14', '8001', 'Zürich', 47.3667, 8.5457);
INSERT INTO stores VALUES ('Bahnhof Apotheke', 'Bahnhofplatz 10', '3011', 'Bern', 46.9490, 7.4391);
INSERT INTO stores VALUES ('Pharmacie du Lac', 'Rue du Rhône 42', '1204', 'Genève', 46.2034, 6.1468);
INSERT INTO stores VALUES ('Rosen Apotheke', 'Marktplatz 3', '4001', 'Basel', 47.5580, 7.5882);
INSERT INTO stores VALUES ('Apotheke zum Löwen', 'Kapellgasse 5', '6004', 'Luzern', 47.0520, 8.3065);
INSERT INTO stores VALUES ('Farmacia Centrale', 'Via Nassa 22', '6900', 'Lugano', 46.0040, 8.9511);
