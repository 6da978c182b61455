INSERT INTO notification(refId,nDetails,nDate,ampm,lang) VALUES(1,'{"nDesc":"A new year''s morning visit to Temple 1","contentId":1}','1-1-2027','AM','tm');
INSERT INTO notification(refId,nDetails,nDate,ampm,lang) VALUES(2,'{"nDesc":"Evening lamps at Temple 2","contentId":2}','1-1-2027','PM','tm');
INSERT INTO notification(refId,nDetails,nDate,ampm,lang) VALUES(3,'{"nDesc":"Harvest day songs","contentId":3}','14-1-2027','AM','tm');
INSERT INTO notification(refId,nDetails,nDate,ampm,lang) VALUES(4,'{"nDesc":"Read about Alwar One","contentId":4}','26-1-2027','PM','tm');
INSERT INTO notification(refId,nDetails,nDate,ampm,lang) VALUES(5,'{"nDesc":"Spring festival at Temple 9","contentId":5}','14-4-2027','AM','tm');
