{"name": "report.jar", "mainFile": "/obs/jars/report.jar", "dependFiles": ["/obs/lib/common.jar"]}
