#!/usr/bin/env bash
# Starts the app the way its host does: the settings stand-in of stubs/ on 127.0.0.1, then Robolectric
# launches SplashActivity through its launcher intent with the API base URL pointed at the stand-in.
# It prints each screen that the app reaches with its texts, and stops the server afterwards.
# Usage: bash start.sh [settings.json [folder]]  (default: a reply with the installed version, no redirect)
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
mkdir -p target/start
settings=${1:-target/start/settings.json}
folder=${2:-target/start}
[ $# -gt 0 ] || echo '{"status":1,"message":"","result":{"app_version":"1.0","redirect":false,"redirect_url":""}}' > "$settings"
java stubs/stubserver/SettingsServer.java "$settings" "$folder" "$port" &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "-Dsynotra.api.url=http://127.0.0.1:$port/api/"
