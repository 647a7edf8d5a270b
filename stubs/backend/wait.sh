#!/usr/bin/env bash
# Stand-in for the app's backend: waits until backend.Backend (started asynchronously by Maven)
# listens on ports 443 and 3008, so the tests do not begin before it. Gives up after 60 s.
for _ in $(seq 1 200); do
  if (exec 4<>/dev/tcp/127.0.0.1/443 && exec 5<>/dev/tcp/127.0.0.1/3008) 2>/dev/null; then
    exit 0
  fi
  sleep 0.3
done
echo "backend stand-in did not start listening on ports 443 and 3008" >&2
exit 1
