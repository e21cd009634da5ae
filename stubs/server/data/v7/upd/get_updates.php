{"success": true, "update_available": true, "current_version": 1, "latest_version": 2, "type": 1,
 "data": {"title": "الإصدار 2", "link1": "http://127.0.0.1:8765/files/cimodrama-update.apk", "link2": "", "website": "https://cimodrama.example/", "new": "إصلاحات", "dialog": 1}}
